/*
 * Main screen: a navigation drawer whose entries either swap library fragments into one container
 * or open other activities, with the login and profile entries kept in step with AppState.
 * onCreate inflates the content, wires the drawer and picks one of two startup paths: a server
 * version check that defers data sync and loading to its callback, or sync and loading started at
 * once. showFragment clears the back stack, then hides the remaining fragment and adds the new one
 * above it, except for the dashboard, which replaces the container. onBackPressed closes the
 * drawer, a dialog or the expanded panel before it pops a fragment or asks to exit.
 */
package com.dorritix.android;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;

import app.ui.callback.SyncCallback;
import app.ui.callback.VersionCallback;
import app.ui.network.VersionCheckTask;
import app.ui.library.AlbumsFragment;
import app.ui.library.ArtistFragment;
import app.ui.library.CategoryFragment;
import app.ui.library.DashboardFragment;
import app.ui.library.DownloadedSongsFragment;
import app.ui.library.LatestSongsFragment;
import app.ui.library.MyPlaylistFragment;
import app.ui.library.PlaylistsFragment;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.DataSync;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.EventListener;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Created in onCreate after the first updateLoginMenu call. It styles the window and handles
     * the update check, error and blocked messages, and login.
     */
    ApiHelper appHelper;

    FragmentManager fragmentManager;

    /**
     * Menu items looked up once in onCreate. While loginItem is null, updateLoginMenu does
     * nothing.
     */
    MenuItem loginItem;
    MenuItem profileItem;
    MenuItem suggestItem;
    /**
     * Started on only one path: in onCreate when no update is flagged, or in the version-check
     * callback when no update is started.
     */
    DataSync dataSync;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context routes view inflation for this activity through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // content_main is inflated into the content_frame container rather than set as the whole
        // layout.
        getLayoutInflater().inflate(R.layout.content_main, contentFrame);

        // The items are kept so updateLoginMenu can switch them. It runs before appHelper
        // exists, so it may only read AppState.
        Menu navigationMenu = navigationView.getMenu();
        loginItem = navigationMenu.findItem(R.id.nav_login);
        profileItem = navigationMenu.findItem(R.id.nav_profile);
        suggestItem = navigationMenu.findItem(R.id.nav_suggest);
        updateLoginMenu();
        // Set here and cleared in onDestroy.
        AppState.isMainActivityOpen = true;


        appHelper = new ApiHelper(this);
        appHelper.applyWindow(getWindow());

        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);

        // The sync's finish is not acted on here.
        dataSync = new DataSync(this, new SyncCallback() {
            @Override
            public void onFinished() {
            }
        });

        // When an update is flagged, dataSync.start and startupLoader.loadAfterVersionCheck wait
        // for the version callback. prepareStartup and completeStartup run only on the direct
        // path.
        if (appHelper.isUpdateAvailable()) {
            checkForUpdate();
        } else {
            dataSync.start();
            startupLoader.loadDirect();
            prepareStartup();
            completeStartup();
        }

        // Runs on both paths, so the dashboard appears before any version-check result arrives.
        showHomeFragment();
    }

    /**
     * Returns true only if write-storage is already granted. Otherwise it returns false, and on
     * API 23 and up it also asks for write-storage and phone-state with request code 1, whose
     * answer onRequestPermissionsResult handles. Below API 23 it returns false without asking.
     */
    @Override
    public Boolean checkStoragePermission() {
        boolean returnValue = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            returnValue = false;
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
        }
        return returnValue;
    }

    public void checkForUpdate() {
        new VersionCheckTask(this, new VersionCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onVersionChecked(String result, String status, String message) {
                // Status "-2" shows the blocked message and "-1" an unauthorized-access error.
                // Both stop startup here, with no sync and no loading.
                if (status.equals("-1") || status.equals("-2")) {
                    if (status.equals("-2"))
                        appHelper.showBlockedMessage(message);
                    else {
                        appHelper.showError(getString(R.string.error_unauth_access), message);
                    }
                } else {

                    String current = "";
                    try {
                        // The installed versionCode is compared as a string. For example,
                        // versionCode 12 gives "12", which differs from a latest code of "13".
                        current = String.valueOf(
                                MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionCode
                        );
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // An update starts only when checking is enabled and the codes differ.
                    // Otherwise sync and the post-check loading begin.
                    if (AppState.isUpdateCheckEnabled && !AppState.latestVersionCode.equals(current)) {
                        appHelper.startUpdate(AppState.updateInfo);
                    } else {
                        dataSync.start();
                        startupLoader.loadAfterVersionCheck();
                    }
                }
            }
        })
                .execute();
    }

    @Override
    protected void onResume() {
        // Refreshes the drawer because AppState.isLoggedIn may have changed while another
        // activity, such as login or profile, was in front.
        updateLoginMenu();
        super.onResume();
    }

    /**
     * Logged in: the profile entry is visible and the login entry shows the logout title and icon.
     * Logged out: the reverse.
     */
    private void updateLoginMenu() {
        if (loginItem != null) {
            if (AppState.isLoggedIn) {
                profileItem.setVisible(true);
                loginItem.setTitle(getResources().getString(R.string.logout));
                loginItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileItem.setVisible(false);
                loginItem.setTitle(getResources().getString(R.string.login));
                loginItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }

    /**
     * Entries for other screens start activities, and library entries call showFragment with their
     * title as tag. IDs not listed only close the drawer. Returning true marks the entry as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Intent screenIntent;

        switch (menuItem.getItemId()) {
            case R.id.nav_settings:
                screenIntent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(screenIntent);
                break;
            case R.id.nav_home:
                showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                break;

            case R.id.nav_favourite:
                showFragment(new LatestSongsFragment(), getString(R.string.favourite), fragmentManager);
                break;

            case R.id.nav_myplaylist:
                showFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                break;

            case R.id.nav_artist:
                showFragment(new ArtistFragment(), getString(R.string.artist), fragmentManager);
                break;

            case R.id.nav_albums:
                showFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                break;

            case R.id.nav_playlist:
                showFragment(new PlaylistsFragment(), getString(R.string.playlist), fragmentManager);
                break;

            case R.id.nav_music_library:
                showFragment(new CategoryFragment(), getString(R.string.categories), fragmentManager);
                break;
            case R.id.nav_downloads:
                // Without permission, nothing opens now. If the user grants the request,
                // onRequestPermissionsResult opens the downloads fragment.
                if (checkStoragePermission()) {
                    showFragment(new DownloadedSongsFragment(), getString(R.string.downloads), fragmentManager);
                }
                break;
            case R.id.nav_profile:
                screenIntent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(screenIntent);
                break;
            case R.id.nav_suggest:
                screenIntent = new Intent(MainActivity.this, SuggestionActivity.class);
                startActivity(screenIntent);
                break;
            case R.id.nav_login:
                appHelper.login();
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    private void showHomeFragment() {
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * The tag is used as the fragment tag, the back-stack name and the action-bar title.
     * Non-dashboard tags add a back-stack entry, so Back returns to the fragment under them.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        // popBackStack only queues a pop, so the count stays the same during the loop and one pop
        // is queued per entry. Two entries queue two pops.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        // The pops run first, so the fragment hidden below is the one they leave on top.
        fragmentManager.executePendingTransactions();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (!tag.equals(getString(R.string.dashboard))) {
            // After the pops the count is usually 0, so index 0 of the manager's fragment list is
            // hidden and the new fragment is added above it.
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment, fragment, tag);
            transaction.addToBackStack(tag);
        } else {
            // The dashboard replaces the container without a back-stack entry, so it becomes the
            // base the other fragments sit on.
            transaction.replace(R.id.fragment, fragment, tag);
        }
        transaction.commit();

        getSupportActionBar().setTitle(tag);

        // Collapsing an expanded player panel keeps the new fragment in view.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Back handles one thing per press, in this order: open drawer, showing dialog, expanded
     * panel, back stack, then the exit prompt.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            else if (slidingLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (fragmentManager.getBackStackEntryCount() != 0) {
                // The fragment list is indexed by the back-stack count. With the dashboard at
                // index 0 and one added fragment at index 1, the count is 1 and the added
                // fragment's tag is read.
                String fragmentName = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()).getTag();
                // For the dashboard, home, categories or latest tags, the home entry is checked
                // again in the drawer.
                if (fragmentName.equals(getString(R.string.dashboard)) ||
                        fragmentName.equals(getString(R.string.home)) ||
                        fragmentName.equals(getString(R.string.categories)) ||
                        fragmentName.equals(getString(R.string.latest))) {
                    navigationView.setCheckedItem(R.id.nav_home);
                }

                getSupportActionBar().setTitle(fragmentName);

                // The title is set before the superclass pops the back stack.
                super.onBackPressed();
            } else {
                showExitDialog(); //show message that are u sure to exit
            }
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = null;
        // The ThemeDialog style is applied only on API 21 and up.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only Exit closes the activity. Cancel adds nothing beyond the dialog closing.
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean validation = false;
        // Only request code 1, sent by checkStoragePermission, is handled here.
        if (requestCode == 1) {
            // Only the first result, for write-storage, is checked. An empty result array counts
            // as a refusal and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                validation = true;
                showFragment(new DownloadedSongsFragment(), getString(R.string.downloads), fragmentManager);
            }
            if (!validation) {
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Cleared before the player check, whatever happens to playback.
        AppState.isMainActivityOpen = false;
        SimpleExoPlayer player = PlayerService.player;
        // The stop action goes to PlayerService only when a player exists and its
        // getPlayWhenReady() returns false.
        if (player != null && !player.getPlayWhenReady()) {
            Intent playerIntent = new Intent(getApplicationContext(), PlayerService.class);
            playerIntent.setAction("action.ACTION_STOP");
            // A player that is set to play is left running in the service after this activity is
            // gone.
            startService(playerIntent);
        }
        super.onDestroy();
    }
}
