package app.ui.callback;

/**
 * Told when DataSync has finished, whatever the server answered.
 */
public interface SyncCallback {
    void onFinished();
}
