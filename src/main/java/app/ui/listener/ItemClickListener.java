package app.ui.listener;

/**
 * Told by a list adapter when a row is tapped, and when the adapter changed its own data.
 */
public interface ItemClickListener {
    void onItemClick(int position);

    void onDataChanged();
}
