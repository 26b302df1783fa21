/*
 * Reads songs, artists and albums from the same answer entries and reports the three lists
 * together to a SongSearchListener.
 */
package app.network;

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
        // Every non-status entry must carry all three arrays; a missing one throws, so the result
        // becomes "0".
        readAll(entry.getJSONArray("songs"), songs, ApiTask::song);
        readAll(entry.getJSONArray("artists"), artists, ApiTask::artist);
        readAll(entry.getJSONArray("albums"), albums, ApiTask::album);
    }

    @Override
    protected void onPostExecute(String result) {
        // Only the parse result is passed on; the success and message that ApiTask read are not
        // reported.
        listener.onSearchResult(result, songs, artists, albums);
    }
}
