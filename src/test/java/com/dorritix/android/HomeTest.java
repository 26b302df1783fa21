/*
 * Drives the main screen through Robolectric: startMain builds MainActivity and waits for the home
 * sections and the player panel, then each test taps rows, clicks links and checks AppState, the
 * service intents and the activity intents that follow. played() fills the recently-played store
 * before the activity is built, because the recent section and the starting queue are read from it
 * at start. Offline and server-error cases change connectivity or AppState.baseUrl before building
 * the activity, so that they take effect from its first load.
 */
package com.dorritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.utils.AppState;
import com.dorritix.utils.PlaylistRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.ui.library.AlbumFragment;
import app.ui.library.AlbumsFragment;
import app.ui.library.AllSongsFragment;
import app.ui.library.ArtistFragment;
import app.ui.library.RecentFragment;
import app.ui.library.SearchFragment;
import app.ui.model.Song;

public class HomeTest extends AppTest {

    /**
     * Ids are added in the order given, so the last one is the most recently played; each song is
     * titled "Song " plus its id, which the player-title checks rely on.
     */
    private static void played(String... ids) {
        PlaylistRepository repository = new PlaylistRepository(context());
        for (String id : ids) {
            repository.addRecent(new Song(id, "Song " + id, "Band", "http://x/" + id));
        }
    }

    private static RecyclerView list(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void sectionsComeFromHomeNewAndRecentNeedsThree() {
        // Two played songs leave the recent section hidden; after a third one and a newly built
        // activity it shows three rows, so three is the least that the section shows with.
        played("1", "2");
        MainActivity activity = startMain();
        assertTrue(shown(activity.findViewById(R.id.ll_latest)));
        assertTrue(shown(activity.findViewById(R.id.ll_trending)));
        assertTrue(shown(activity.findViewById(R.id.ll_artist)));
        assertTrue(shown(activity.findViewById(R.id.ll_albums)));
        assertFalse(shown(activity.findViewById(R.id.ll_recent)));
        // The latest list holds 10 rows, the trending list 8 and the banner pager 3 pages, all
        // from the home answer.
        assertEquals(10, list(activity, R.id.rv_home_latest).getAdapter().getItemCount());
        assertEquals(8, list(activity, R.id.rv_home_songs).getAdapter().getItemCount());
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager_home)).getAdapter().getCount());

        played("3");
        activity = startMain();
        assertTrue(shown(activity.findViewById(R.id.ll_recent)));
        assertEquals(3, list(activity, R.id.rv_home_recent).getAdapter().getItemCount());
    }

    @Test
    public void emptyQueueIsSeededWithTrendingSongs() {
        // With nothing played, the queue is filled from the trending list: 8 songs starting with
        // id "3", and the player panel shows the first one's title.
        MainActivity activity = startMain();
        assertEquals(8, AppState.playQueue.size());
        assertEquals("3", AppState.playQueue.get(0).getId());
        assertEquals(AppState.playQueue.get(0).getTitle(), ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString());
    }

    @Test
    public void songTapsBuildTheQueueAndPlay() {
        MainActivity activity = startMain();
        // Row 2 of the latest list is song "23": the tap sets category "latest", marks the queue
        // changed and online, puts the position at 2 and sends ACTION_PLAY to a service.
        tapRow(list(activity, R.id.rv_home_latest), 2);
        assertEquals("latest", AppState.currentCategory);
        assertTrue(AppState.queueChanged && AppState.isOnlinePlay);
        assertEquals(2, AppState.playPosition);
        assertEquals("23", AppState.playQueue.get(2).getId());
        assertEquals("action.ACTION_PLAY", nextService().getAction());

        // a second tap in the same section keeps the queue and moves the position
        AppState.queueChanged = false;
        // Dropping one song makes the queue 9 long against the list's 10, so the size check after
        // the next tap shows that the queue was kept, not rebuilt.
        AppState.playQueue.remove(9);
        tapRow(list(activity, R.id.rv_home_latest), 4);
        assertFalse(AppState.queueChanged);
        assertEquals(9, AppState.playQueue.size());
        assertEquals(4, AppState.playPosition);

        // A tap in a different section switches the category to "trend" and rebuilds the queue
        // from that list, where row 1 is song "6".
        tapRow(list(activity, R.id.rv_home_songs), 1);
        assertEquals("trend", AppState.currentCategory);
        assertEquals("6", AppState.playQueue.get(1).getId());
        assertEquals("action.ACTION_PLAY", nextService().getAction());

        goOffline();
        // Takes the pending service intent off the queue; offline, the tap then shows the
        // no-connection toast instead.
        nextService();
        tapRow(list(activity, R.id.rv_home_songs), 0);
        assertEquals("Internet not connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAfterTheVersionCheckTakesUpTheRecentSongs() {
        // Three recent songs at start make "recent" the queue category, with the newest, "3",
        // first and its title in the player panel.
        played("1", "2", "3");
        MainActivity activity = startMain();
        assertEquals("recent", AppState.currentCategory);
        assertEquals(3, AppState.playQueue.size());
        assertEquals("3", AppState.playQueue.get(0).getId());
        assertEquals("Song 3", ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString());
    }

    @Test
    public void recentTapPlaysTheRecentSongs() {
        played("1", "2", "3");
        MainActivity activity = startMain();
        tapRow(list(activity, R.id.rv_home_recent), 0);
        assertEquals("recent", AppState.currentCategory);
        assertEquals("3", AppState.playQueue.get(0).getId());
        assertEquals("action.ACTION_PLAY", nextService().getAction());

        // a song played moves up the list: the home screen shown again plays what it shows
        played("1");
        // Reselecting home builds the section anew, so waitFor compares against the old
        // RecyclerView to know the fresh list is in place; its first row must then be song "1",
        // which was just played again.
        RecyclerView before = list(activity, R.id.rv_home_recent);
        activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home));
        waitFor(() -> list(activity, R.id.rv_home_recent) != before && shown(activity.findViewById(R.id.ll_recent)));
        tapRow(list(activity, R.id.rv_home_recent), 0);
        assertEquals("1", AppState.playQueue.get(AppState.playPosition).getId());
    }

    @Test
    public void artistAlbumAndBannerTapsOpenTheirScreens() {
        MainActivity activity = startMain();
        // Album row 1 starts SongByCatActivity with type "Albums" and id "2"; nextStarted pops the
        // next started-activity intent.
        tapRow(list(activity, R.id.rv_home_albums), 1);
        Intent intent = nextStarted();
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Albums", intent.getStringExtra("type"));
        assertEquals("2", intent.getStringExtra("id"));

        androidx.viewpager.widget.ViewPager banner = activity.findViewById(R.id.viewPager_home);
        // The first banner page starts an activity of type "Banner" that carries a name.
        click(banner.getChildAt(0));
        intent = nextStarted();
        assertEquals("Banner", intent.getStringExtra("type"));
        assertNotNull(intent.getStringExtra("name"));

        // An artist row opens AlbumFragment under the tag "Albums" inside the same activity rather
        // than starting a new one, and its header shows "Blue Band".
        tapRow(list(activity, R.id.rv_home_artist), 0);
        waitFor(() -> fragment(activity, "Albums") instanceof AlbumFragment);
        assertEquals("Albums", activity.getSupportActionBar().getTitle().toString());
        waitFor(() -> "Blue Band".equals(((TextView) activity.findViewById(R.id.tv_artist)).getText().toString()));
    }

    @Test
    public void allLinksOpenTheFullLists() {
        MainActivity activity = startMain();
        // The three arrays line up by index: the link, the tag it opens and the class expected
        // under that tag; both the songs link and the latest link open "All songs", and each pass
        // reselects home first so that the link is on screen.
        int[] links = {R.id.tv_home_artist_all, R.id.tv_home_albums_all, R.id.tv_home_songs_all, R.id.tv_home_latest_all};
        String[] tags = {"Artist", "Albums", "All songs", "All songs"};
        Class<?>[] screens = {ArtistFragment.class, AlbumsFragment.class, AllSongsFragment.class, AllSongsFragment.class};
        for (int i = 0; i < links.length; i++) {
            activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                    activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home));
            waitFor(() -> shown(activity.findViewById(R.id.ll_home)));
            click(activity.findViewById(links[i]));
            String tag = tags[i];
            waitFor(() -> fragment(activity, tag) != null && fragment(activity, tag).isResumed());
            assertTrue(screens[i].isInstance(fragment(activity, tag)));
            assertEquals(tag, activity.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void recentAllLinkSwitchesToTheRecentTab() {
        played("1", "2", "3");
        MainActivity activity = startMain();
        // The recent all-link swaps in RecentFragment under "Recently played" and sets the same
        // title.
        click(activity.findViewById(R.id.tv_home_recent_all));
        waitFor(() -> fragment(activity, "Recently played") instanceof RecentFragment);
        assertEquals("Recently played", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void searchOpensTheResults() {
        MainActivity activity = startMain();
        // The stored query is URL-encoded, so the space becomes %20.
        search(activity, "blue sky", true);
        assertEquals("blue%20sky", AppState.searchQuery);
        waitFor(() -> fragment(activity, "Search") instanceof SearchFragment);
    }

    @Test
    public void offlinePanelAndItsButtons() {
        // Changing "/api" to "/none" makes the home request fail at the server, which shows the
        // server-error panel; the URL is put back before the offline half.
        AppState.baseUrl = server.url().replace("/api", "/none");
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(failed.findViewById(R.id.fl_empty)));
        assertEquals("Server error, please try again", text(failed.findViewById(R.id.fl_empty), R.id.tv_empty_msg));
        AppState.baseUrl = server.url();

        // Offline, the panel shows the no-connection message and hides home; Try Again while still
        // offline keeps the panel, the downloads and music-library buttons start their activities,
        // and the progress bar ends up gone.
        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(activity.findViewById(R.id.fl_empty)));
        assertEquals("Internet not connected", text(activity.findViewById(R.id.fl_empty), R.id.tv_empty_msg));
        assertFalse(shown(activity.findViewById(R.id.ll_home)));
        click(activity.findViewById(R.id.btn_empty_try));
        assertTrue(shown(activity.findViewById(R.id.fl_empty)));
        click(activity.findViewById(R.id.btn_empty_downloads));
        assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(activity.findViewById(R.id.btn_empty_music_lib));
        assertEquals(OfflineMusicActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_home).getVisibility());
    }
}
