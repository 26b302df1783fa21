package app.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.listener.SongSearchListener;
import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.Song;

import okhttp3.RequestBody;

/**
 * Searches songs, artists and albums at once.
 */
public class SongSearchTask extends ApiTask {
    private final SongSearchListener listener;
    private final ArrayList<Song> songs = new ArrayList<>();
    private final ArrayList<Artist> artists = new ArrayList<>();
    private final ArrayList<Album> albums = new ArrayList<>();

    public SongSearchTask(SongSearchListener listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject entry) throws JSONException {
        JSONArray list = entry.getJSONArray("songs");
        for (int i = 0; i < list.length(); i++) songs.add(song(list.getJSONObject(i)));
        list = entry.getJSONArray("artists");
        for (int i = 0; i < list.length(); i++) artists.add(artist(list.getJSONObject(i)));
        list = entry.getJSONArray("albums");
        for (int i = 0; i < list.length(); i++) albums.add(album(list.getJSONObject(i)));
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onSearchResult(result, songs, artists, albums);
    }
}
