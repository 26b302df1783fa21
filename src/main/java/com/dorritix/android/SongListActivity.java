package com.dorritix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.EmptyPanel;
import com.dorritix.utils.EndlessScrollListener;

import java.util.ArrayList;

import app.network.SongFetchTask;
import app.ui.adapter.DownloadSongAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.listener.SongFetchCallback;
import app.ui.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

/**
 * What the song-list screens share: they list the songs of one item, from the server page by page
 * as the list is scrolled, or from the device, and a tap plays the list from the tapped song. An
 * empty list, no connection and a server error each get their panel.
 */
public abstract class SongListActivity extends AppCompatActivity {
    protected ApiHelper helper;
    /** The next page of the server's songs to ask for. */
    protected int page = 1;
    /** Whether the songs play from their urls, not from their files. */
    protected boolean online;
    private final ArrayList<Song> songs = new ArrayList<>();
    private DownloadSongAdapter adapter;
    private boolean loading, endReached;
    private RecyclerView list;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_by_cat);
        helper = new ApiHelper(this);
        list = findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int next, int totalItemsCount) {
                // Only a list from the server, once its first page is in, asks for more.
                if (page > 1 && !loading && !endReached) {
                    load();
                }
            }
        });
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_cat);
        load();
    }

    protected abstract void load();

    /**
     * Lists, after the songs of the pages before, those the server answers to the request for the
     * page; they play from their urls.
     */
    protected void loadOnline(RequestBody request) {
        online = true;
        if (!helper.isNetworkAvailable()) {
            showEmpty(R.string.err_internet_not_conn);
            return;
        }
        loading = true;
        new SongFetchTask(new SongFetchCallback() {
            @Override
            public void onStart() {
                if (songs.isEmpty()) {
                    emptyContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String result, String success, String message, ArrayList<Song> items) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (!result.equals("1")) {
                    showEmpty(R.string.err_server);
                } else if (success.equals("-1")) {
                    helper.showError(getString(R.string.error_unauth_access), message);
                } else if (success.equals("-2")) {
                    helper.showBlockedMessage(message);
                } else {
                    if (items.isEmpty()) {
                        endReached = true;
                    } else {
                        page++;
                    }
                    show(items);
                }
            }
        }, request).execute();
    }

    /** Lists the songs after those listed before; unless online, they play from their files. */
    protected void show(ArrayList<Song> items) {
        songs.addAll(items);
        if (songs.isEmpty()) {
            showEmpty(R.string.err_no_songs_found);
            return;
        }
        if (adapter == null) {
            adapter = new DownloadSongAdapter(this, songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PlayerService.play(SongListActivity.this, songs, position, online, "song_list");
                }

                @Override
                public void onDataChanged() {
                }
            }, online ? "online" : "device");
            list.setAdapter(adapter);
        } else if (!items.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
        list.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
    }

    /** The panel shows only while no song is listed. */
    private void showEmpty(int message) {
        if (!songs.isEmpty()) {
            return;
        }
        list.setVisibility(View.GONE);
        EmptyPanel.show(emptyContainer, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
    }
}
