/*
 * Builds each Song through ApiTask.song, which needs an id and a title; an absent artist or url
 * becomes empty text.
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.listener.SongFetchCallback;
import app.ui.model.Song;

import okhttp3.RequestBody;

/**
 * Loads one page of songs.
 */
public class SongFetchTask extends ListTask<Song> {

    public SongFetchTask(SongFetchCallback listener, RequestBody request) {
        super(listener, request);
    }

    @Override
    Song item(JSONObject entry) throws JSONException {
        return song(entry);
    }
}
