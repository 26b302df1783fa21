package app.network;

import org.json.JSONArray;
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
        JSONArray list = entry.getJSONArray("banner");
        for (int i = 0; i < list.length(); i++) {
            JSONObject banner = list.getJSONObject(i);
            banners.add(new BannerItem(banner.getString("id"), banner.getString("name")));
        }
        list = entry.getJSONArray("albums");
        for (int i = 0; i < list.length(); i++) albums.add(album(list.getJSONObject(i)));
        list = entry.getJSONArray("artists");
        for (int i = 0; i < list.length(); i++) artists.add(artist(list.getJSONObject(i)));
        list = entry.getJSONArray("latest");
        for (int i = 0; i < list.length(); i++) latest.add(song(list.getJSONObject(i)));
        list = entry.getJSONArray("trending");
        for (int i = 0; i < list.length(); i++) trending.add(song(list.getJSONObject(i)));
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onLoadFinished(result.equals("1") ? success : result, message, banners, albums, artists, latest, trending);
    }
}
