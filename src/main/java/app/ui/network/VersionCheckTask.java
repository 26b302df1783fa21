/*
 * Asks the server for "app_version" on a background ApiTask and writes the answer into
 * AppState.latestVersionCode and AppState.updateInfo. The constructor first sets latestVersionCode
 * to the installed versionCode, so if no answer is read it stays equal to the installed version.
 * The callback hears onStart before the request and onVersionChecked with the result, success and
 * message afterwards.
 */
package app.ui.network;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiTask;
import app.ui.callback.VersionCallback;

/**
 * Asks the server for the latest version and where to get it. Until it answers, the installed
 * version counts as the latest.
 */
public class VersionCheckTask extends ApiTask {
    private final VersionCallback callback;

    public VersionCheckTask(Context context, VersionCallback callback) {
        super(new ApiHelper(context).buildRequest("app_version", 0, "", "", "", "", "", "", "", "", "", "", "", "",
                "", AppState.user.getId(), "", null));
        this.callback = callback;
        // If the package lookup fails, latestVersionCode keeps whatever value it held before.
        try {
            AppState.latestVersionCode = String.valueOf(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected void read(JSONObject entry) throws JSONException {
        AppState.latestVersionCode = entry.getString("version_code");
        AppState.updateInfo = entry.getString("update_url");
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onVersionChecked(result, success, message);
    }
}
