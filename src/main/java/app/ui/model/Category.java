package app.ui.model;

/**
 * A song category of the server.
 */
public class Category extends NamedItem {

    public Category(String id, String name) {
        super(id, name);
    }
}
