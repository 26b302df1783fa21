package app.ui.model;

/**
 * A playlist kept on the device: one of my playlists or an offline one. The app shows no
 * pictures, so the image is not kept.
 */
public class Playlist extends NamedItem {

    public Playlist(String id, String name, String image) {
        super(id, name);
    }
}
