/*
 * start reads up to 15 of the most recently played songs from the device database, newest first.
 * It joins their ids with commas into the song_ids field of a "sync" request, sent with the user's
 * id. Calling onFinished on the callback is the only thing the answer leads to.
 */
package com.dorritix.utils;

import android.content.Context;

import java.util.ArrayList;

import app.listener.FetchCallback;
import app.network.ServerStatusTask;
import app.ui.callback.SyncCallback;
import app.ui.model.Song;

/**
 * Sends the user's recently played songs to the server in the background, then tells the callback
 * that it has finished, whatever the answer.
 */
public class DataSync {
    private final Context context;
    private final SyncCallback callback;

    public DataSync(Context context, SyncCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start() {
        ArrayList<String> ids = new ArrayList<>();
        // The limit goes to the query as the text "15". With no recent songs the list is empty,
        // and song_ids is sent as an empty string.
        for (Song song : new PlaylistRepository(context).getRecentSongs(true, "15")) {
            ids.add(song.getId());
        }
        new ServerStatusTask(new FetchCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String success, String message) {
                callback.onFinished();
            }
        }, new ApiHelper(context).buildRequest("sync", 0, "", "", "", "", "", "", "", "", "",
                String.join(",", ids), "", "", "", AppState.user.getId(), "", null)).execute();
    }
}
