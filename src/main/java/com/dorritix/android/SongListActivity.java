package com.dorritix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.EmptyPanel;

import java.util.ArrayList;

import app.network.SongFetchTask;
import app.ui.adapter.DownloadSongAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.listener.SongFetchCallback;
import app.ui.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

/**
 * What the song-list screens share: they list the songs of one item, from the server or from the
 * device, and a tap plays the list from the tapped song. An empty list, no connection and a
 * server error each get their panel.
 */
public abstract class SongListActivity extends AppCompatActivity {
    protected ApiHelper helper;
    private final ArrayList<Song> songs = new ArrayList<>();
    private boolean online;
    private RecyclerView list;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);
        helper = new ApiHelper(this);
        list = findViewById(R.id.rv_song_by_cat);
        list.setLayoutManager(new LinearLayoutManager(this));
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        load();
    }

    protected abstract void load();

    /** Lists the songs the server answers to the request; they play from their urls. */
    protected void loadOnline(RequestBody request) {
        online = true;
        if (!helper.isNetworkAvailable()) {
            showEmpty(R.string.err_internet_not_conn);
            return;
        }
        new SongFetchTask(new SongFetchCallback() {
            @Override
            public void onStart() {
                emptyContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String result, String success, String message, ArrayList<Song> items) {
                progressBar.setVisibility(View.GONE);
                if (!result.equals("1")) {
                    showEmpty(R.string.err_server);
                } else if (success.equals("-1")) {
                    helper.showError(getString(R.string.error_unauth_access), message);
                } else if (success.equals("-2")) {
                    helper.showBlockedMessage(message);
                } else {
                    show(items);
                }
            }
        }, request).execute();
    }

    /** Lists the songs; songs read on the device play from their files. */
    protected void show(ArrayList<Song> items) {
        songs.clear();
        songs.addAll(items);
        if (songs.isEmpty()) {
            showEmpty(R.string.err_no_songs_found);
            return;
        }
        list.setAdapter(new DownloadSongAdapter(this, songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PlayerService.play(SongListActivity.this, songs, position, online, "song_list");
            }

            @Override
            public void onDataChanged() {
            }
        }, online ? "online" : "device"));
        list.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
    }

    private void showEmpty(int message) {
        list.setVisibility(View.GONE);
        EmptyPanel.show(emptyContainer, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
    }
}
