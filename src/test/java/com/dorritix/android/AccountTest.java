/*
 * Each test drives real activities under Robolectric, using the server and the click, text,
 * waitFor and context helpers from the base class. It taps buttons, waits for the background
 * answer, then checks the toast, AppState and whether the screen is finishing.
 */
package com.dorritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.dorritix.utils.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login, profile, settings and suggestions. */
public class AccountTest extends AppTest {

    /**
     * Opens a fresh login screen, types the two fields and taps login; the caller waits for the
     * answer.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        click(activity.findViewById(R.id.btn_login));
        return activity;
    }

    @Test
    public void loginIsCheckedByTheServerAndKept() {
        LoginActivity wrong = login("ann@example.com", "guess");
        // The request runs in the background, so the test waits until a toast has appeared before
        // reading it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(AppState.isLoggedIn);
        assertFalse(wrong.isFinishing());

        LoginActivity blocked = login("bob@example.com", "secret");
        // It waits for this exact text, because the wrong-password toast stays the latest one
        // until the new toast arrives.
        waitFor(() -> "Your account has been blocked".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppState.isLoggedIn);

        LoginActivity right = login("ann@example.com", "secret");
        waitFor(right::isFinishing);
        assertEquals("Welcome Ann", ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.isLoggedIn);
        assertEquals("1", AppState.user.getId());
        // Clearing the flag in memory and loading again shows that the login was saved to
        // SharedPreferences, not only kept in AppState.
        AppState.isLoggedIn = false;
        AppState.load(context());
        assertTrue(AppState.isLoggedIn);
        assertEquals("Ann", AppState.user.getName());

        // The profile screen is built after login and shows the saved name and email.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Ann", text(profile.findViewById(android.R.id.content), R.id.tv_profile_name));
        assertEquals("ann@example.com", text(profile.findViewById(android.R.id.content), R.id.tv_profile_email));
        assertFalse(blocked.isFinishing());
    }

    @Test
    public void settingsKeepTheUpdateCheck() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat check = settings.findViewById(R.id.switch_update_check);
        assertTrue(check.isChecked());
        click(check);
        assertFalse(AppState.isUpdateCheckEnabled);
        // Setting it back in memory and loading again shows that the switch's value was saved.
        AppState.isUpdateCheckEnabled = true;
        AppState.load(context());
        assertFalse(AppState.isUpdateCheckEnabled);
    }

    @Test
    public void suggestionIsSentAndAnswered() {
        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // The empty text is sent too; the toast shows the server's message, and the screen stays
        // open.
        click(activity.findViewById(R.id.btn_suggestion_send));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please write your suggestion", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_suggestion)).setText("More jazz, please");
        click(activity.findViewById(R.id.btn_suggestion_send));
        waitFor(activity::isFinishing);
        assertEquals("Thank you for your suggestion", ShadowToast.getTextOfLatestToast());

        // With the base url pointing at a path the server does not serve, the toast falls back to
        // the fixed server-error string and the screen stays open.
        AppState.baseUrl = server.url().replace("/api", "/none");
        SuggestionActivity failed = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) failed.findViewById(R.id.et_suggestion)).setText("Again");
        click(failed.findViewById(R.id.btn_suggestion_send));
        waitFor(() -> "Server error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.isFinishing());
    }
}
