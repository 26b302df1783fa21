package com.dorritix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dorritix.android.BaseActivity;
import com.dorritix.android.LoginActivity;
import com.dorritix.android.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.ui.listener.ArtistClickListener;
import app.ui.model.User;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * What the screens share: the network check, the server request, the dialogs, login, updates,
 * banner ads and the dispatch of taps to the screen's listener.
 */
public class ApiHelper {
    /** The form field each position of buildRequest is posted under. */
    private static final String[] FIELDS = {"method", "page", "cat_id", "id", "search_text", "type", "email",
            "password", "name", "message", "song_id", "song_ids", "version", "device_id", "playlist_id",
            "user_id", "token", "extra"};

    private final Context context;
    private ArtistClickListener listener;

    public ApiHelper(Context context) {
        this.context = context;
    }

    public ApiHelper(Context context, ArtistClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Hands a tap on the item at position, of the given kind, to the screen's listener. */
    public void openItem(int position, String type) {
        listener.onItemClick(position, type);
    }

    public RequestBody buildRequest(String method, int page, String catId, String id, String searchText,
                                    String type, String email, String password, String name, String message,
                                    String songId, String songIds, String version, String deviceId,
                                    String playlistId, String userId, String token, String extra) {
        String[] values = {method, String.valueOf(page), catId, id, searchText, type, email, password, name,
                message, songId, songIds, version, deviceId, playlistId, userId, token, extra};
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < FIELDS.length; i++) {
            form.add(FIELDS[i], values[i] == null ? "" : values[i]);
        }
        return form.build();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The version check runs only when it is enabled and the server can be reached. */
    public boolean isUpdateAvailable() {
        return AppState.isUpdateCheckEnabled && isNetworkAvailable();
    }

    /** Opens where the latest version can be had. */
    public void startUpdate(String updateInfo) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo)));
    }

    /** Logs out when logged in; then, or else, opens the login screen. */
    public void login() {
        if (AppState.isLoggedIn) {
            AppState.isLoggedIn = false;
            AppState.user = new User("", "", "");
            AppState.save(context);
        }
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public void showError(String title, String message) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(message));
    }

    public void showBlockedMessage(String message) {
        show(new AlertDialog.Builder(context).setTitle(R.string.blocked).setMessage(message));
    }

    /** The dialog is kept in the activity, so that Back closes it first. */
    private void show(AlertDialog.Builder builder) {
        Dialog dialog = builder.setPositiveButton(R.string.ok, null).show();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dialog = dialog;
        }
    }

    /** A banner in the layout when ads are enabled; the layout is hidden again when none comes. */
    public void showBannerAd(final LinearLayout layout) {
        if (!AppState.isNativeAdEnabled) {
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdUnitId(AppState.nativeAdId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                layout.removeAllViews();
                layout.setVisibility(View.GONE);
            }
        });
        layout.addView(adView);
        layout.setVisibility(View.VISIBLE);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void applyWindow(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.primary_dark));
    }

    public boolean isTablet() {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The path of the album's art on the device, or null when it has none. */
    public String getAlbumArt(int albumId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + " = ?",
                new String[]{String.valueOf(albumId)}, null);
        String art = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                art = cursor.getString(0);
            }
            cursor.close();
        }
        return art;
    }
}
