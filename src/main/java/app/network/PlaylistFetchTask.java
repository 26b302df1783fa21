/*
 * Adapts a PlaylistCallback to ListTask's LoadListener, so ListTask's start and result reports
 * reach onStart and onEnd unchanged, and builds each Playlist2 from an entry's id and name.
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.music.interfaces.PlaylistCallback;
import app.music.item.Playlist2;
import app.ui.listener.LoadListener;

import okhttp3.RequestBody;

/**
 * Loads one page of server playlists.
 */
public class PlaylistFetchTask extends ListTask<Playlist2> {

    public PlaylistFetchTask(final PlaylistCallback callback, RequestBody request) {
        // The wrapper is built inline because the call to super must come first in a constructor,
        // before any field could hold the callback.
        super(new LoadListener<Playlist2>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onResult(String result, String success, String message, ArrayList<Playlist2> items) {
                callback.onEnd(result, success, message, items);
            }
        }, request);
    }

    @Override
    Playlist2 item(JSONObject entry) throws JSONException {
        return new Playlist2(entry.getString("id"), entry.getString("name"));
    }
}
