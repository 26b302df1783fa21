/*
 * show picks one of three layouts by comparing the message id with the no-connection and
 * server-error strings; any other message gets the no-data layout. It sets the text, wires the
 * buttons, and then puts the panel in place of whatever the container held.
 */
package com.dorritix.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.R;

/**
 * The panel an empty list shows in its place: the no-connection, server-error or no-data layout
 * for the message, with try again (when there is something to retry), downloads and music library.
 */
public class EmptyPanel {

    public static void show(FrameLayout container, int message, View.OnClickListener retry) {
        // The container's context starts both the downloads and the music-library screens.
        final Context context = container.getContext();
        int layout = message == R.string.err_internet_not_conn ? R.layout.layout_err_internet
                : message == R.string.err_server ? R.layout.layout_err_server : R.layout.layout_err_nodata;
        View panel = LayoutInflater.from(context).inflate(layout, container, false);
        ((TextView) panel.findViewById(R.id.tv_empty_msg)).setText(message);
        View tryAgain = panel.findViewById(R.id.btn_empty_try);
        // With a null retry the try-again button is hidden. Otherwise a tap runs the caller's
        // listener, which in SongListActivity calls load again.
        if (retry == null) {
            tryAgain.setVisibility(View.GONE);
        } else {
            tryAgain.setOnClickListener(retry);
        }
        panel.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DownloadActivity.class));
            }
        });
        panel.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, OfflineMusicActivity.class));
            }
        });
        // The old panel is removed first, so repeated calls show one panel rather than a stack of
        // them.
        container.removeAllViews();
        container.addView(panel);
        container.setVisibility(View.VISIBLE);
    }
}
