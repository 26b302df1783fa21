/*
 * Shows DownloadedSongsFragment alone in the content_main layout, tagged with the downloads
 * string.
 */
package com.dorritix.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.library.DownloadedSongsFragment;

/**
 * The downloaded songs, on a screen of their own.
 */
public class DownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new DownloadedSongsFragment(), getString(R.string.downloads)).commit();
        }
    }
}
