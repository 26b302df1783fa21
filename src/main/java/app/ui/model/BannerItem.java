package app.ui.model;

/**
 * A page of the home banner.
 */
public class BannerItem extends NamedItem {

    public BannerItem(String id, String name) {
        super(id, name);
    }
}
