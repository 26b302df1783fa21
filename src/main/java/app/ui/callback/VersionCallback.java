package app.ui.callback;

/**
 * Told when the version check starts and how it ended: result "1" when the answer parsed, else
 * "0"; the server's status ("-1" unauthorised, "-2" blocked) and its message.
 */
public interface VersionCallback {
    void onStart();

    void onVersionChecked(String result, String status, String message);
}
