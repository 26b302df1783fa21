package app.ui.listeners;

import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.BannerItem;
import app.ui.model.Song;

import java.util.ArrayList;

/**
 * Told when the home sections start loading and what came back. The code is "1" on success,
 * the server's "-1" or "-2" when it refused, and "0" when no answer could be read.
 */
public interface HomeLoadListener {
    void onStart();

    void onLoadFinished(String code, String message, ArrayList<BannerItem> banners, ArrayList<Album> albums,
                        ArrayList<Artist> artists, ArrayList<Song> latest, ArrayList<Song> trending);
}
