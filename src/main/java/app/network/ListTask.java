/*
 * Collects items of type T from every non-status entry, with the subclass building each one in
 * item, and reports them to a LoadListener: onStart before the request, then the result code, the
 * server's status, its message and the items.
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.listener.LoadListener;

import okhttp3.RequestBody;

/**
 * Loads one page of a list and hands it to the listener.
 */
public abstract class ListTask<T> extends ApiTask {
    private final LoadListener<T> listener;
    /**
     * Filled on the background thread and handed on only in onPostExecute, after the work has
     * finished.
     */
    private final ArrayList<T> items = new ArrayList<>();

    ListTask(LoadListener<T> listener, RequestBody request) {
        super(request);
        this.listener = listener;
    }

    abstract T item(JSONObject entry) throws JSONException;

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected void read(JSONObject entry) throws JSONException {
        items.add(item(entry));
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result, success, message, items);
    }
}
