package app.ui.model;

/**
 * An album and its artist's name. The app shows no pictures, so image and thumb are not kept.
 */
public class Album extends NamedItem {
    private final String artistName;

    public Album(String id, String name, String image, String thumb, String artistName) {
        super(id, name);
        this.artistName = artistName;
    }

    public String getArtistName() {
        return artistName;
    }
}
