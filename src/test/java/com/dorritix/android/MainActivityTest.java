/*
 * Robolectric tests that drive MainActivity through its startup version check, its navigation
 * drawer, the storage permission for downloads and the order in which back presses close things.
 * Each test writes the shared static AppState fields and saves them before starting the activity,
 * so the new activity reads them at creation. The stub server's answers depend on the saved user
 * id, and the version check decides whether settings load, which the tests detect through
 * AppState.nativeAdId. Screens are checked through the fragment in R.id.fragment and the toolbar
 * title. Activities opened elsewhere are read back in order through nextStarted.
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
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dorritix.utils.AppState;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.library.AlbumFragment;
import app.ui.library.AlbumsFragment;
import app.ui.library.ArtistFragment;
import app.ui.library.CategoryFragment;
import app.ui.library.DashboardFragment;
import app.ui.library.DownloadedSongsFragment;
import app.ui.library.LatestSongsFragment;
import app.ui.library.MyPlaylistFragment;
import app.ui.library.PlaylistsFragment;
import app.ui.model.User;
import stubserver.StubApiServer;

public class MainActivityTest extends AppTest {

    /**
     * The fragment now in the main container; tests compare its class with the screen an item
     * should show.
     */
    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Calls the activity's listener with the menu item directly, so the drawer need not be open or
     * tapped, then runs waitFor once before the caller checks the screen.
     */
    private static void select(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        waitFor(() -> true);
    }

    /**
     * Reads the view with android.R.id.message, which holds the text an AlertDialog was given
     * through setMessage.
     */
    private static String message(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The id chosen here decides which version-check answer the stub server gives: "1" passes, "2"
     * is blocked and "99" is unauthorised, as versionCheckOutcomes shows.
     */
    private static void saveUser(String id) {
        AppState.user = new User(id, "Ann", "ann@example.com");
        AppState.isLoggedIn = true;
        AppState.save(context());
    }

    @Test
    public void startShowsDrawerToolbarAndHomeTab() {
        MainActivity activity = startMain();
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        assertTrue(top(activity) instanceof DashboardFragment);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_home).isChecked());
        // the version check let the startup go on: settings were loaded and the sync sent
        waitFor(() -> "native-unit".equals(AppState.nativeAdId));
        // No activity was started, so no update page was opened.
        assertNull(nextStarted());
    }

    @Test
    public void loginAndProfileItemsFollowTheLoginState() {
        // Each new activity builds its menu from the state saved before it started, so the second
        // one, started after saveUser, shows Profile and Logout.
        Menu menu = ((NavigationView) startMain().findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals("Login", menu.findItem(R.id.nav_login).getTitle().toString());

        saveUser("1");
        menu = ((NavigationView) startMain().findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_profile).isVisible());
        assertEquals("Logout", menu.findItem(R.id.nav_login).getTitle().toString());
    }

    @Test
    public void versionCheckOutcomes() throws Exception {
        // blocked: the server's message, and startup stops
        saveUser("2");
        MainActivity blocked = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is set only once the version answer arrives, so the test waits for it before
        // reading its message.
        waitFor(() -> blocked.dialog != null);
        assertEquals("Your account has been blocked", message(blocked.dialog));
        // An empty ad id shows the settings never loaded, because startup stopped at the blocked
        // answer.
        assertEquals("", AppState.nativeAdId);

        // unauthorised
        saveUser("99");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.dialog != null);
        assertEquals("Please log in again", message(activity.dialog));
        assertEquals("", AppState.nativeAdId);

        // a newer version: its address is opened instead of going on
        saveUser("1");
        // A second stub server whose version answer reports code 2, one above the "1" checked
        // below; pointing baseUrl at it makes the app see a newer version.
        StubApiServer newer = serverWith("version", "version_code", "2");
        AppState.baseUrl = newer.url();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the newer code is stored, then lets waitFor run once more before the started
        // intent is read.
        waitFor(() -> !AppState.latestVersionCode.equals("1"));
        waitFor(() -> true);
        Intent update = nextStarted();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=com.dorritix.android", update.getDataString());
        // An update being offered also stops startup before settings load.
        assertEquals("", AppState.nativeAdId);
        newer.stop();
    }

    @Test
    public void updateCheckOffSkipsTheCheck() throws Exception {
        StubApiServer newer = serverWith("version", "version_code", "2");
        AppState.baseUrl = newer.url();
        // With the check turned off and saved, the newer-version server is never asked about
        // versions, so nothing opens and settings still load.
        AppState.isUpdateCheckEnabled = false;
        AppState.save(context());
        startMain();
        waitFor(() -> "native-unit".equals(AppState.nativeAdId));
        assertNull(nextStarted());
        newer.stop();
    }

    @Test
    public void drawerItemsShowTheirScreens() {
        MainActivity activity = startMain();
        // Three parallel arrays: item i must show screens[i] with titles[i]; Home comes last so
        // the loop ends back on the start screen.
        int[] items = {R.id.nav_favourite, R.id.nav_myplaylist, R.id.nav_artist, R.id.nav_albums, R.id.nav_playlist,
                R.id.nav_music_library, R.id.nav_home};
        Class<?>[] screens = {LatestSongsFragment.class, MyPlaylistFragment.class, ArtistFragment.class,
                AlbumsFragment.class, PlaylistsFragment.class, CategoryFragment.class, DashboardFragment.class};
        String[] titles = {"Favourite", "My playlists", "Artist", "Albums", "Playlists", "Categories", "Home"};
        for (int i = 0; i < items.length; i++) {
            select(activity, items[i]);
            assertTrue(screens[i].isInstance(top(activity)));
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
        }
        // These items start another activity instead of swapping the fragment; screensOpened[i]
        // pairs with opening[i].
        Class<?>[] screensOpened = {SettingActivity.class, SuggestionActivity.class, LoginActivity.class};
        int[] opening = {R.id.nav_settings, R.id.nav_suggest, R.id.nav_login};
        for (int i = 0; i < opening.length; i++) {
            select(activity, opening[i]);
            assertEquals(screensOpened[i].getName(), nextStarted().getComponent().getClassName());
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Selecting items leaves the drawer closed.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void profileAndLogout() {
        saveUser("1");
        MainActivity activity = startMain();
        // With a logged-in user, Profile opens ProfileActivity and the login item, titled Logout,
        // clears the login flag, empties the user id and opens LoginActivity.
        select(activity, R.id.nav_profile);
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        select(activity, R.id.nav_login);
        assertFalse(AppState.isLoggedIn);
        assertEquals("", AppState.user.getId());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void downloadsNeedTheStoragePermission() {
        MainActivity activity = startMain();
        // Without the storage permission, choosing Downloads only requests it and leaves the
        // current screen in place.
        select(activity, R.id.nav_downloads);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(top(activity) instanceof DownloadedSongsFragment);

        // The permission answer is given straight to the callback; a denial shows a toast and
        // still shows no downloads screen.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Without this permission downloads cannot be used", ShadowToast.getTextOfLatestToast());

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> top(activity) instanceof DownloadedSongsFragment);

        // Once the permission is held, choosing Downloads again skips the request; Home is chosen
        // first so Downloads is a real change.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        select(activity, R.id.nav_home);
        select(activity, R.id.nav_downloads);
        assertTrue(top(activity) instanceof DownloadedSongsFragment);
        assertEquals("Downloads", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void drawerItemFromAnArtistsAlbumsShowsItAloneThenBackGoesHome() {
        MainActivity activity = startMain();
        Fragment artists = open(activity, R.id.nav_artist, "Artist");
        // Tapping the second artist opens its albums over the artist list, whose view is then
        // hidden.
        tapRow(rows(artists, R.id.rv_cat, 2), 1);
        waitFor(() -> top(activity) instanceof AlbumFragment && top(activity).isResumed());
        assertFalse(shown(artists.getView()));

        // A drawer item chosen from that nested screen shows the new screen alone: its view is
        // visible and R.id.space is hidden.
        select(activity, R.id.nav_albums);
        waitFor(() -> top(activity) instanceof AlbumsFragment && top(activity).isResumed());
        assertTrue(shown(top(activity).getView()));
        assertFalse(shown(activity.findViewById(R.id.space)));
        assertEquals("Albums", activity.getSupportActionBar().getTitle().toString());

        // Back then returns to Home with its layout shown, not to the artist's albums.
        activity.onBackPressed();
        waitFor(() -> top(activity) instanceof DashboardFragment && shown(activity.findViewById(R.id.ll_home)));
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backClosesInItsOrderThenAsksToExit() {
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        select(activity, R.id.nav_artist);
        // Opening the drawer without animation and showing a dialog gives back three things to
        // close, checked one per press.
        drawer.openDrawer(Gravity.START, false);
        activity.dialog = new AlertDialog.Builder(activity).setMessage("x").show();

        // The first back closes only the drawer; the dialog stays up.
        activity.onBackPressed();
        waitFor(() -> {
            drawer.computeScroll(); // the frames that would draw the drawer closing
            return !drawer.isDrawerOpen(Gravity.START);
        });
        assertTrue(activity.dialog.isShowing());

        // The second back dismisses the dialog.
        activity.onBackPressed();
        assertFalse(activity.dialog.isShowing());

        // computeScroll advances the panel's slide inside each check until it reports the expanded
        // state.
        activity.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        waitFor(() -> {
            activity.slidingLayout.computeScroll();
            return activity.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
        });
        // The third back collapses the player panel and leaves the Artist screen in place.
        activity.onBackPressed();
        waitFor(() -> {
            activity.slidingLayout.computeScroll();
            return activity.slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
        });
        assertTrue(top(activity) instanceof ArtistFragment);

        // The fourth back leaves a drawer screen for Home.
        activity.onBackPressed();
        waitFor(() -> top(activity) instanceof DashboardFragment);

        // On Home with nothing open, back asks before leaving; its positive button finishes the
        // activity.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        click(exit.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
