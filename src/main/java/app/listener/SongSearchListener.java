package app.listener;

import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.Song;

import java.util.ArrayList;

/**
 * Told when a search starts and what it found: status "1" when the answer parsed, else "0".
 */
public interface SongSearchListener {
    void onStart();

    void onSearchResult(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
