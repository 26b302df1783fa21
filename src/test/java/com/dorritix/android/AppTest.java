package com.dorritix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorritix.utils.AppState;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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
    public void resetState() {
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
        AppState.artists.clear();
        PlayerService.player = null;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
