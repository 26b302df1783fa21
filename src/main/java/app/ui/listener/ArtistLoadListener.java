package app.ui.listener;

import app.ui.model.Artist;

/**
 * Told when a request for artists starts and what it returned.
 */
public interface ArtistLoadListener extends LoadListener<Artist> {
}
