package app.listener;

import app.ui.listener.LoadListener;
import app.ui.model.Album;

/**
 * Told when a request for albums starts and what it returned.
 */
public interface AlbumSearchListener extends LoadListener<Album> {
}
