/*
 * Fills five lists from one answer and hands them together to a HomeLoadListener on the main
 * thread. ApiTask calls read in the background for each non-status entry, and each call appends to
 * every list; onPostExecute then reports the outcome.
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.listeners.HomeLoadListener;
import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.BannerItem;
import app.ui.model.Song;

import okhttp3.RequestBody;

/**
 * Loads the home sections: banner, albums, artists, latest and trending songs.
 */
public class HomeLoadTask extends ApiTask {
    private final HomeLoadListener listener;
    private final ArrayList<BannerItem> banners = new ArrayList<>();
    private final ArrayList<Album> albums = new ArrayList<>();
    private final ArrayList<Artist> artists = new ArrayList<>();
    private final ArrayList<Song> latest = new ArrayList<>();
    private final ArrayList<Song> trending = new ArrayList<>();

    public HomeLoadTask(HomeLoadListener listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject entry) throws JSONException {
        // All five arrays must be present in an entry; a missing one throws, which turns the
        // result into "0", yet items read before it stay in the lists.
        readAll(entry.getJSONArray("banner"), banners,
                json -> new BannerItem(json.getString("id"), json.getString("name")));
        readAll(entry.getJSONArray("albums"), albums, ApiTask::album);
        readAll(entry.getJSONArray("artists"), artists, ApiTask::artist);
        readAll(entry.getJSONArray("latest"), latest, ApiTask::song);
        readAll(entry.getJSONArray("trending"), trending, ApiTask::song);
    }

    @Override
    protected void onPostExecute(String result) {
        // On a parsed answer the listener gets the server's success, otherwise the "0" failure
        // code, so it sees one status string either way.
        listener.onLoadFinished(result.equals("1") ? success : result, message, banners, albums, artists, latest, trending);
    }
}
