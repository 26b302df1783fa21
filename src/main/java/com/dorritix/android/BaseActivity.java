package com.dorritix.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.BusProvider;
import com.dorritix.utils.PlaylistRepository;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.network.ApiTask;
import app.ui.model.Album;
import app.ui.model.Song;

/**
 * The frame of the main screen: the toolbar, the drawer with its navigation, content_frame for the
 * screen's own content, and the player panel at the bottom. It also holds the startup work.
 */
public class BaseActivity extends AppCompatActivity {
    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingLayout;
    /** The dialog shown over this screen, which Back closes first. */
    public Dialog dialog;
    protected StartupLoader startupLoader = new StartupLoader();
    private TextView playerTitle;
    private TextView playerArtist;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.load(this);
        setContentView(R.layout.activity_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        slidingLayout = findViewById(R.id.sliding_layout);
        playerTitle = findViewById(R.id.tv_player_title);
        playerArtist = findViewById(R.id.tv_player_artist);
        playButton = findViewById(R.id.btn_player_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    /** Pauses or resumes the player; with no player yet, plays the song the panel shows. */
    private void togglePlay() {
        SimpleExoPlayer player = PlayerService.player;
        if (player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            playButton.setText(player.getPlayWhenReady() ? R.string.pause : R.string.play);
        } else if (AppState.playPosition < AppState.playQueue.size()) {
            AppState.isOnlinePlay = AppState.playQueue.get(AppState.playPosition).getPath() == null;
            Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("action.ACTION_PLAY");
            startService(intent);
        }
    }

    /** Shows a song in the player panel. */
    public void setPlayerSong(Song song, String from) {
        playerTitle.setText(song.getTitle());
        playerArtist.setText(song.getArtist());
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /** The player posts the song it plays, as an album of its title and artist. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerChange(Album playing) {
        playerTitle.setText(playing.getName());
        playerArtist.setText(playing.getArtistName());
        playButton.setText(R.string.pause);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public Boolean checkStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Takes up the recently played songs as the queue, the newest one in the panel. */
    protected void prepareStartup() {
        ArrayList<Song> recent = new PlaylistRepository(this).getRecentSongs(true, "15");
        if (AppState.playQueue.isEmpty() && !recent.isEmpty()) {
            AppState.playQueue.addAll(recent);
            AppState.playPosition = 0;
            AppState.currentCategory = "recent";
            AppState.queueChanged = true;
            setPlayerSong(recent.get(0), "recent");
        }
    }

    /** The player panel shows only when there is something to play. */
    protected void completeStartup() {
        slidingLayout.setPanelState(AppState.playQueue.isEmpty()
                ? SlidingUpPanelLayout.PanelState.HIDDEN : SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Loads the app's settings from the server: at once, or after the version check has let the
     * startup go on, which then finishes the startup as the direct path does.
     */
    public class StartupLoader {
        public void loadDirect() {
            load();
        }

        public void loadAfterVersionCheck() {
            load();
            prepareStartup();
            completeStartup();
        }

        private void load() {
            new ApiTask(new ApiHelper(BaseActivity.this).buildRequest("app_details", 0, "", "", "", "", "", "", "",
                    "", "", "", "", "", "", AppState.user.getId(), "", null)) {
                @Override
                protected void read(JSONObject entry) throws JSONException {
                    AppState.isNativeAdEnabled = entry.getBoolean("native_ad");
                    AppState.nativeAdType = entry.getString("native_ad_type");
                    AppState.nativeAdId = entry.getString("native_ad_id");
                }
            }.execute();
        }
    }
}
