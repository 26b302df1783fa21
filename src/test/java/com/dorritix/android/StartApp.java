/*
 * Builds MainActivity under Robolectric with native graphics, waits until R.id.ll_home is visible,
 * draws the whole window into a bitmap, and writes it as a PNG to target/screenshots/main.png
 * before printing the action bar title with the path.
 */
package com.dorritix.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the app against the stub API server, its screen written to
 * target/screenshots/main.png and its title printed.
 */
public class StartApp extends AppTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.ll_home) != null
                && activity.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        View root = activity.getWindow().getDecorView().getRootView();
        // createBitmap throws on a zero width or height, so the root must already be laid out;
        // waiting for ll_home happens first for that reason too.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle() + " -> " + out);
    }
}
