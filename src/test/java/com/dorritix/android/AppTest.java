package com.dorritix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import com.dorritix.utils.AppState;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.model.User;
import stubserver.StubApiServer;

/** Runs each test against a fresh stub API server answering from stubs/data.json. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubApiServer(0, new File("stubs/data.json"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetState() throws Exception {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        AppState.baseUrl = server.url();
        AppState.user = new User("", "", "");
        AppState.isLoggedIn = false;
        AppState.playQueue.clear();
        AppState.playPosition = 0;
        AppState.currentCategory = "";
        AppState.queueChanged = false;
        AppState.isOnlinePlay = false;
        AppState.searchQuery = "";
        AppState.albums.clear();
        AppState.isUpdateCheckEnabled = true;
        AppState.latestVersionCode = "";
        AppState.isNativeAdEnabled = false;
        AppState.nativeAdType = "";
        AppState.nativeAdId = "";
        AppState.artists.clear();
        PlayerService.player = null;
    }

    /** A server answering from stubs/data.json with one value changed (of the file itself when object is null). */
    protected static StubApiServer serverWith(String object, String key, Object value) throws Exception {
        JSONObject data = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File("stubs/data.json").toPath())));
        (object == null ? data : data.getJSONObject(object)).put(key, value);
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes());
        StubApiServer other = new StubApiServer(0, file);
        other.start();
        return other;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void goOffline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Scrolls to the end of the list while the device is offline, then, with the network back,
     * scrolls up and drags down to the end again as a finger does.
     */
    protected static void scrollWhileOffline(RecyclerView list) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        goOffline();
        scrollDown(list);
        settle();
        shadowOf(manager).setActiveNetworkInfo(network);
        list.scrollBy(0, -100000);
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() - 10f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x, y - i * (y - 10f) / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP, x, 10f, 0));
        scrollDown(list);
    }

    /**
     * Sends a query, then another while the first one's request is still held back as on a slow
     * network, and lets both go on.
     */
    protected static void searchAgainBeforeTheAnswer(MainActivity activity, String first, String second,
                                                     boolean submit) {
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        search(activity, first, submit);
        search(activity, second, submit);
        held.countDown();
    }

    /** Starts the main screen and waits until the home sections are shown and the player panel has settled. */
    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(activity.findViewById(R.id.ll_home)));
        waitFor(() -> {
            activity.slidingLayout.computeScroll(); // the frames that would draw the panel sliding in
            return activity.slidingLayout.getPanelState() == (AppState.playQueue.isEmpty()
                    ? SlidingUpPanelLayout.PanelState.HIDDEN : SlidingUpPanelLayout.PanelState.COLLAPSED);
        });
        return activity;
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** A finger tap on the row at the position, as the user makes it. */
    protected static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getX() + row.getWidth() / 4f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the toolbar's search field; submit as the keyboard's search key does. */
    protected static void search(MainActivity activity, String text, boolean submit) {
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        android.view.MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        if (!item.isActionViewExpanded()) {
            item.expandActionView();
            settle();
        }
        ((androidx.appcompat.widget.SearchView) item.getActionView()).setQuery(text, submit);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static androidx.fragment.app.Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Scrolls the list down to its end, as a finger does, so the next page is asked for. */
    protected static void scrollDown(RecyclerView list) {
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen from the drawer and waits until the fragment under the tag is running. */
    protected static androidx.fragment.app.Fragment open(MainActivity activity, int item, String tag) {
        activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        waitFor(() -> fragment(activity, tag) != null && fragment(activity, tag).isResumed());
        return fragment(activity, tag);
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(androidx.fragment.app.Fragment fragment, int id) {
        return (V) fragment.getView().findViewById(id);
    }

    /** The list of the fragment once it shows at least the count of rows. */
    protected static RecyclerView rows(androidx.fragment.app.Fragment fragment, int id, int count) {
        RecyclerView list = view(fragment, id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        return list;
    }

    protected static String text(View panel, int id) {
        return ((android.widget.TextView) panel.findViewById(id)).getText().toString();
    }

    protected static Intent lastService() {
        Intent last = null;
        for (Intent next = nextService(); next != null; next = nextService()) last = next;
        return last;
    }

    protected static Intent nextService() {
        return shadowOf((android.app.Application) context()).getNextStartedService();
    }

    protected static Intent nextStarted() {
        return shadowOf((android.app.Application) context()).getNextStartedActivity();
    }

    /** Lets work that is under way finish. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
