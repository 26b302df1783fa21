package app.music.item;

import app.ui.model.NamedItem;

/**
 * A playlist kept on the server.
 */
public class Playlist2 extends NamedItem {

    public Playlist2(String id, String name) {
        super(id, name);
    }
}
