package app.ui.listener;

/**
 * Receives the taps that ApiHelper.openItem dispatches: the position tapped and the kind of item.
 */
public interface ArtistClickListener {
    void onItemClick(int position, String type);
}
