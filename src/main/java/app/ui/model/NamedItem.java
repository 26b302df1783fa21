package app.ui.model;

import java.io.Serializable;

/**
 * Something listed by its name: an album, an artist, a category, a banner page or a playlist.
 */
public class NamedItem implements Serializable {
    private final String id;
    private final String name;

    public NamedItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
