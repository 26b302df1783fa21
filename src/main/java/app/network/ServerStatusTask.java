/*
 * Sends one request off the main thread and passes a result code plus the server's success and msg
 * values to a FetchCallback. onStart runs before the request, and doInBackground posts the body to
 * AppState.baseUrl and reads the "Studio5" array. onPostExecute then calls onResult with "1", or
 * with "0" if any step threw.
 */
package app.network;

import android.os.AsyncTask;

import app.listener.FetchCallback;

import com.dorritix.utils.AppState;
import com.dorritix.utils.HttpClient;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerStatusTask extends AsyncTask<String, String, String> {
    private FetchCallback callback;
    private RequestBody request;
    /**
     * These defaults reach onResult unchanged when the array is empty or the request fails before
     * the loop: success "0", message empty.
     */
    private String success = "0", message = "";

    public ServerStatusTask(FetchCallback callback, RequestBody request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            String response = HttpClient.send(AppState.baseUrl, request);
            JSONObject json = new JSONObject(response);
            JSONArray  jArray = json.getJSONArray("Studio5");
            // Each element overwrites success and message, so with two elements only the second
            // one's values are reported.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj_data = jArray.getJSONObject(i);
                success = obj_data.getString("success");
                message = obj_data.getString("msg");
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onResult(s, success, message);
        super.onPostExecute(s);
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }
}
