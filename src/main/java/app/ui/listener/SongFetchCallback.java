package app.ui.listener;

import app.ui.model.Song;

/**
 * Told when a request for songs starts and what it returned.
 */
public interface SongFetchCallback extends LoadListener<Song> {
}
