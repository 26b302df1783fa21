/*
 * Loads one page of albums for an AlbumSearchListener, building each non-status entry of the
 * answer through ApiTask.album, so an album needs an id and a name.
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

import app.listener.AlbumSearchListener;
import app.ui.model.Album;

import okhttp3.RequestBody;

/**
 * Loads one page of albums.
 */
public class AlbumSearchTask extends ListTask<Album> {

    public AlbumSearchTask(AlbumSearchListener listener, RequestBody request) {
        super(listener, request);
    }

    @Override
    Album item(JSONObject entry) throws JSONException {
        return album(entry);
    }
}
