/*
 * Turns each non-status entry of the answer into an Artist through ApiTask.artist; an entry
 * without an id or a name fails the whole page with result "0".
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.listener.ArtistLoadListener;
import app.ui.model.Artist;

import okhttp3.RequestBody;

/**
 * Loads one page of artists.
 */
public class ArtistLoadTask extends ListTask<Artist> {

    public ArtistLoadTask(ArtistLoadListener listener, RequestBody request) {
        super(listener, request);
    }

    @Override
    Artist item(JSONObject entry) throws JSONException {
        return artist(entry);
    }
}
