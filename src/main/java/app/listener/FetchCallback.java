package app.listener;

/**
 * Told when a request starts and how it ended: result "1" when the answer parsed, else "0"; the
 * server's success and message.
 */
public interface FetchCallback {
    void onStart();

    void onResult(String result, String success, String message);
}
