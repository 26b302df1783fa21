package com.dorritix.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dorritix.utils.AppState;
import com.dorritix.utils.BusProvider;
import com.dorritix.utils.PlaylistRepository;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import app.ui.model.Album;
import app.ui.model.Playlist;
import app.ui.model.Song;

/**
 * Plays the queue the screens leave in AppState. "action.ACTION_PLAY" plays the song at
 * AppState.playPosition, from its url when AppState.isOnlinePlay, else from its path; when it
 * ends, the next one follows. "action.ACTION_STOP" stops and releases the player.
 */
public class PlayerService extends Service {
    public static SimpleExoPlayer player;
    /** The queue being played: taken over when AppState.queueChanged, renewed when it grows. */
    private final ArrayList<Song> queue = new ArrayList<>();

    /** Makes the songs the queue, under the category, and plays them from the position. */
    public static void play(Context context, ArrayList<Song> songs, int position, boolean online, String category) {
        AppState.isOnlinePlay = online;
        AppState.playQueue.clear();
        AppState.playQueue.addAll(songs);
        AppState.currentCategory = category;
        AppState.queueChanged = true;
        AppState.playPosition = position;
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("action.ACTION_PLAY");
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BusProvider.getInstance().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("action.ACTION_PLAY".equals(action)) {
            if (AppState.queueChanged || queue.isEmpty()) {
                AppState.queueChanged = false;
                takeQueue();
            }
            play();
        } else if ("action.ACTION_STOP".equals(action)) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void takeQueue() {
        queue.clear();
        queue.addAll(AppState.playQueue);
    }

    private void play() {
        Song song = queue.get(AppState.playPosition);
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_ENDED && AppState.playPosition + 1 < queue.size()) {
                        AppState.playPosition++;
                        play();
                    }
                }
            });
        }
        player.setMediaItem(MediaItem.fromUri(AppState.isOnlinePlay ? song.getUrl() : song.getPath()));
        player.prepare();
        player.setPlayWhenReady(true);
        new PlaylistRepository(this).addRecent(song);
        BusProvider.getInstance().postSticky(new Album(song.getId(), song.getTitle(), "", "", song.getArtist()));
    }

    /** A list that is playing has grown, so the queue is taken again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueGrown(Playlist event) {
        takeQueue();
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
