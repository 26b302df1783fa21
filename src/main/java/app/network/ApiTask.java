package app.network;

import android.os.AsyncTask;

import com.dorritix.utils.AppState;
import com.dorritix.utils.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.Song;

import okhttp3.RequestBody;

/**
 * Posts one request to AppState.baseUrl off the main thread and reads the "Studio5" array of the
 * answer: an entry with "success" carries the server's status and "msg", every other entry goes to
 * read. The result is "1" when the answer parsed and "0" on any failure.
 */
public abstract class ApiTask extends AsyncTask<String, String, String> {
    private final RequestBody request;
    protected String success = "1", message = "";

    protected ApiTask(RequestBody request) {
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONArray entries = new JSONObject(HttpClient.send(AppState.baseUrl, request)).getJSONArray("Studio5");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (entry.has("success")) {
                    success = entry.getString("success");
                    message = entry.optString("msg");
                } else {
                    read(entry);
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    protected abstract void read(JSONObject entry) throws JSONException;

    /** Turns one item of an answer into its model. */
    interface Reader<T> {
        T read(JSONObject json) throws JSONException;
    }

    static <T> void readAll(JSONArray list, ArrayList<T> items, Reader<T> reader) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            items.add(reader.read(list.getJSONObject(i)));
        }
    }

    static Song song(JSONObject json) throws JSONException {
        return new Song(json.getString("id"), json.getString("title"), json.optString("artist"),
                json.optString("url"));
    }

    static Album album(JSONObject json) throws JSONException {
        return new Album(json.getString("id"), json.getString("name"), "", "", json.optString("artist"));
    }

    static Artist artist(JSONObject json) throws JSONException {
        return new Artist(json.getString("id"), json.getString("name"), "", "");
    }
}
