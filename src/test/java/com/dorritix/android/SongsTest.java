/*
 * Robolectric tests that drive MainActivity, DownloadActivity and PlayerService through their
 * views and intents, then check the static AppState fields (category, play queue, position, online
 * flag, queue-changed flag, user) and what the bus holds. The tests share state only through
 * AppState and the single BusProvider bus, so each one sets the AppState values it depends on
 * before acting. Most tests open a screen with tab() or open(), then rows() and tapRow(), and
 * finish by reading the next intent sent to a service or activity. PlayerService is built directly
 * with a ServiceController, so its start commands and its destroy happen in the order the test
 * gives.
 */
package com.dorritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.utils.AppState;
import com.dorritix.utils.BusProvider;
import com.dorritix.utils.PlaylistRepository;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;

import app.ui.adapter.LatestSongsAdapter;
import app.ui.library.CategoryFragment;
import app.ui.library.HomeFragment;
import app.ui.library.LatestFragment;
import app.ui.library.RecentFragment;
import app.ui.model.Album;
import app.ui.model.Playlist;
import app.ui.model.Song;

/** Latest songs, favourites, the dashboard tabs, downloads and the player. */
public class SongsTest extends AppTest {
    /**
     * Holds each Playlist posted on the bus while this test object is registered; only the
     * latest-songs test registers, and it expects exactly one such post after the second page
     * loads.
     */
    private final ArrayList<Object> events = new ArrayList<>();

    /**
     * A greenrobot EventBus subscriber method, called only after
     * BusProvider.getInstance().register(this).
     */
    @Subscribe
    public void onEvent(Playlist event) {
        events.add(event);
    }

    /**
     * Child indices count every view in the R.id.space bar, including the centre button at index
     * 2, so the tabs are children 0, 1, 3 and 4 (see the test below).
     */
    private static Fragment tab(MainActivity activity, int child, String tag) {
        ViewGroup bar = activity.findViewById(R.id.space);
        click(bar.getChildAt(child));
        // Waits for the fragment to be resumed as well as present, so callers get a fragment whose
        // lifecycle has reached the resumed state.
        waitFor(() -> fragment(activity, tag) != null && fragment(activity, tag).isResumed());
        return fragment(activity, tag);
    }

    /**
     * Each tab must show its own fragment type; the action bar title is checked for two of them.
     * Child 2 is checked separately because it starts an activity.
     */
    @Test
    public void dashboardTabsAndCentreButton() {
        MainActivity activity = startMain();
        assertTrue(tab(activity, 1, "Recently played") instanceof RecentFragment);
        assertEquals("Recently played", activity.getSupportActionBar().getTitle().toString());
        assertTrue(tab(activity, 3, "Categories") instanceof CategoryFragment);
        assertTrue(tab(activity, 4, "Latest") instanceof LatestFragment);
        assertEquals("Latest", activity.getSupportActionBar().getTitle().toString());
        assertTrue(tab(activity, 0, "Home") instanceof HomeFragment);
        // The centre button is not a tab: it starts DownloadActivity instead of replacing the
        // fragment, as the started intent's component class shows.
        click(((ViewGroup) activity.findViewById(R.id.space)).getChildAt(2));
        assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void latestSongsPagePlayAndKeepTheQueueInStep() {
        // Registered before the activity starts, so the Playlist post that follows the second page
        // is not missed.
        BusProvider.getInstance().register(this);
        MainActivity activity = startMain();
        Fragment latest = tab(activity, 4, "Latest");
        RecyclerView list = rows(latest, R.id.rv_latest, 10);
        // The first row holds id "25". The later counts show 25 songs in all, so the list starts
        // from the highest id.
        assertEquals("25", ((LatestSongsAdapter) list.getAdapter()).getItem(0).getId());

        // Row 3 equals queue position 3 because no ad rows sit among the songs; the queue is the
        // 10 loaded songs, marked online and changed, and a play intent goes to the service.
        tapRow(list, 3);
        assertEquals("lat", AppState.currentCategory);
        assertTrue(AppState.isOnlinePlay && AppState.queueChanged);
        assertEquals(3, AppState.playPosition);
        assertEquals(10, AppState.playQueue.size());
        assertEquals("action.ACTION_PLAY", nextService().getAction());

        // Page two brings 10 more rows (20). The play queue must grow with the list, and the
        // change is announced on the bus exactly once.
        scrollWhileOffline(list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(20, AppState.playQueue.size());
        assertEquals(1, events.size());
        scrollDown(list);
        // The third page holds only the last 5 of 25 songs.
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        // One more scroll past the end must add nothing. settle() lets any pending work finish
        // before the counts are checked again.
        scrollDown(list);
        settle();
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(25, AppState.playQueue.size());
    }

    /**
     * Searching "summer" leaves 2 rows. Row 1 must play the second filtered song, not row 1 of the
     * full list.
     */
    @Test
    public void aTapInTheFilteredListPlaysTheTappedSong() {
        MainActivity activity = startMain();
        RecyclerView list = rows(tab(activity, 4, "Latest"), R.id.rv_latest, 10);
        search(activity, "summer", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        settle();
        tapRow(list, 1);
        // Reads the song at playPosition rather than the position itself, so the check holds
        // whether the queue is the filtered list or the full one.
        assertEquals("Fire Summer 16", AppState.playQueue.get(AppState.playPosition).getTitle());
    }

    @Test
    public void adsWhenEnabledTakeARowEach() {
        MainActivity activity = startMain();
        // Set after startMain but before the Latest tab opens.
        AppState.isNativeAdEnabled = true;
        AppState.nativeAdType = "admob";
        RecyclerView list = rows(tab(activity, 4, "Latest"), R.id.rv_latest, 10);
        settle();
        // no ad comes from the stand-in, so the list is the songs alone
        assertEquals(10, list.getAdapter().getItemCount());
        ((LatestSongsAdapter) list.getAdapter()).addNativeAd(new UnifiedNativeAd() {
            @Override
            public String getHeadline() {
                return "Concert tickets";
            }
        });
        // 10 songs plus 1 ad make 11 rows, with the ad appended at position 10 after the songs.
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollToPosition(10);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the test
        // scrolls to position 10 and waits for its holder.
        waitFor(() -> list.findViewHolderForAdapterPosition(10) != null);
        assertEquals("Concert tickets", text(list.findViewHolderForAdapterPosition(10).itemView, R.id.tv_item_subtitle));
    }

    @Test
    public void latestRefusedOrBlocked() {
        // A user id of "99" must get "Please log in again". It is set both before and after
        // startMain, so the Latest request carries that id.
        AppState.user = new app.ui.model.User("99", "", "");
        MainActivity activity = startMain();
        AppState.user = new app.ui.model.User("99", "", "");
        tab(activity, 4, "Latest");
        waitFor(() -> activity.dialog != null && activity.dialog.isShowing());
        assertEquals("Please log in again", text(activity.dialog.getWindow().getDecorView(), android.R.id.message));
        activity.dialog.dismiss();
        // A user id of "2" must get the blocked message. Going to Home and back makes Latest load
        // again with the new user.
        AppState.user = new app.ui.model.User("2", "", "");
        tab(activity, 0, "Home");
        tab(activity, 4, "Latest");
        // Only isShowing is awaited here, because activity.dialog already exists from the first
        // refusal.
        waitFor(() -> activity.dialog.isShowing());
        assertEquals("Your account has been blocked", text(activity.dialog.getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void favouritesNeedALoginThenPageAndPlay() {
        MainActivity activity = startMain();
        open(activity, R.id.nav_favourite, "Favourite");
        waitFor(() -> activity.dialog != null && activity.dialog.isShowing());
        // With no user, opening Favourite shows a dialog titled "Unauthorised access", read from
        // androidx's alertTitle view.
        assertEquals("Unauthorised access", ((TextView) activity.dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        AppState.user = new app.ui.model.User("1", "Ann", "ann@example.com");
        // Going to Home first makes the second Favourite open load with the logged-in user.
        open(activity, R.id.nav_home, "Home");
        Fragment favourites = open(activity, R.id.nav_favourite, "Favourite");
        RecyclerView list = rows(favourites, R.id.rv_latest, 10);
        scrollWhileOffline(list);
        // The second page adds only 2 rows, making 12 in all. Row 11 is the last one, and it must
        // play song "12" under category "fav".
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        tapRow(list, 11);
        assertEquals("fav", AppState.currentCategory);
        assertEquals("12", AppState.playQueue.get(AppState.playPosition).getId());
        assertEquals("action.ACTION_PLAY", nextService().getAction());
    }

    @Test
    public void downloadsAreTheStoredSongsFoundOnTheDevice() throws Exception {
        // The result is discarded. The call runs before the insert, which needs the downloads
        // table in music.db.
        new PlaylistRepository(context()).getDownloadedSongs();
        android.database.sqlite.SQLiteDatabase db = context().openOrCreateDatabase("music.db", 0, null);
        // Five stored songs are inserted, but files exist only for s7, s9 and s17. The file for
        // s17 starts with "song_s1", yet it must not count as s1's file.
        db.execSQL("INSERT INTO downloads (id, title, artist, url) VALUES ('s7', 'Seven', 'Band', 'http://x/7'), "
                + "('s8', 'Eight', 'Band', 'http://x/8'), ('s9', 'Nine', 'Band', 'http://x/9'), "
                + "('s1', 'A One', 'Band', 'http://x/1'), ('s17', 'Seventeen', 'Band', 'http://x/17')");
        // Downloaded files are looked up as song_<id>.mp3 in this folder on external storage;
        // other.mp3 matches no song.
        File temp = new File(Environment.getExternalStorageDirectory(), "Dorritix Music/temp");
        temp.mkdirs();
        new File(temp, "song_s7.mp3").createNewFile();
        new File(temp, "song_s9.mp3").createNewFile();
        new File(temp, "song_s17.mp3").createNewFile();
        new File(temp, "other.mp3").createNewFile();

        MainActivity activity = startMain();
        // Write permission is granted after start but before the Downloads screen opens.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fragment downloads = open(activity, R.id.nav_downloads, "Downloads");
        RecyclerView list = rows(downloads, R.id.rv_song_by_cat, 3);
        assertEquals(3, list.getAdapter().getItemCount());
        tapRow(list, 1);
        // Downloaded songs play offline under the "download" category. Each song in the queue must
        // point at the file for its own id.
        assertFalse(AppState.isOnlinePlay);
        assertEquals("download", AppState.currentCategory);
        // each file goes to the song whose whole id it names, also where one id begins another
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (app.ui.model.Song song : AppState.playQueue) {
            ids.add(song.getId());
            assertEquals(new File(temp, "song_" + song.getId() + ".mp3").getAbsolutePath(), song.getPath());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("s7", "s9", "s17")), ids);
        assertEquals("action.ACTION_PLAY", nextService().getAction());
    }

    @Test
    public void noDownloadsShowsThePanel() {
        // Starts with no downloads at all: the empty panel shows its message, hides the retry
        // button, and its music-library button starts OfflineMusicActivity.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        waitFor(() -> shown(activity.findViewById(R.id.fl_empty)));
        assertEquals("No songs found", text(activity.findViewById(R.id.fl_empty), R.id.tv_empty_msg));
        assertFalse(shown(activity.findViewById(R.id.btn_empty_try)));
        click(activity.findViewById(R.id.btn_empty_music_lib));
        assertEquals(OfflineMusicActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void playerPlaysRecordsAndFollowsTheQueue() {
        // server.url() ends in "/api"; swapping that for "/media/1.wav" gives the song's sound URL
        // on the same server.
        AppState.playQueue.add(new Song("1", "One", "Band", server.url().replace("/api", "/media/1.wav")));
        AppState.playQueue.add(new Song("2", "Two", "Band", server.url().replace("/api", "/media/2.wav")));
        // queueChanged makes the service take this queue; the service clears it again (checked
        // below).
        AppState.queueChanged = true;
        AppState.isOnlinePlay = true;
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class,
                new Intent("action.ACTION_PLAY")).create().startCommand(0, 1);
        assertNotNull(PlayerService.player);
        assertTrue(PlayerService.player.getPlayWhenReady());
        assertFalse(AppState.queueChanged);
        // The sticky Album on the bus carries the playing song's name. The first of the recent
        // songs for user "1" is the song played last.
        assertEquals("One", BusProvider.getInstance().getStickyEvent(Album.class).getName());
        assertEquals("1", new PlaylistRepository(context()).getRecentSongs(true, "1").get(0).getId());
        // the server's song plays to its end and the next one follows
        waitFor(() -> AppState.playPosition == 1);
        assertEquals("Two", BusProvider.getInstance().getStickyEvent(Album.class).getName());

        // the list grew while playing: the player takes the longer queue
        AppState.playQueue.add(new Song("3", "Three", "Band", server.url().replace("/api", "/media/3.wav")));
        // The Playlist post tells the service the queue grew. The position is then set to the new
        // third song, and a fresh play command starts it on the same controller with start id 2.
        BusProvider.getInstance().post(new Playlist("", "", null));
        AppState.playPosition = 2;
        controller.withIntent(new Intent("action.ACTION_PLAY")).startCommand(0, 2);
        assertEquals("Three", BusProvider.getInstance().getStickyEvent(Album.class).getName());
        assertEquals("3", new PlaylistRepository(context()).getRecentSongs(true, "1").get(0).getId());

        // ACTION_STOP makes the service stop itself; destroying it must then clear the static
        // player.
        controller.withIntent(new Intent("action.ACTION_STOP")).startCommand(0, 3);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertNull(PlayerService.player);
    }

    @Test
    public void panelShowsThePlayingSongAndPauses() {
        MainActivity activity = startMain();
        AppState.isOnlinePlay = true;
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class,
                new Intent("action.ACTION_PLAY")).create().startCommand(0, 1);
        // The condition is already true, so this call only does what waitFor does between its
        // checks.
        waitFor(() -> true);
        assertEquals(AppState.playQueue.get(0).getTitle(), text(activity.findViewById(R.id.tv_player_title), R.id.tv_player_title));
        // The player is playing, so the panel's play button pauses it.
        click(activity.findViewById(R.id.btn_player_play));
        assertFalse(PlayerService.player.getPlayWhenReady());

        // leaving the app with the player paused stops it
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Destroying a second MainActivity while the player is paused sends ACTION_STOP as the
        // last service intent.
        assertEquals("action.ACTION_STOP", lastService().getAction());
        controller.destroy();
    }
}
