package app.ui.model;

/**
 * An artist. The app shows no pictures, so image and thumb are not kept.
 */
public class Artist extends NamedItem {

    public Artist(String id, String name, String image, String thumb) {
        super(id, name);
    }
}
