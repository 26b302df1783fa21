/*
 * Queries the device's MediaStore for audio whose album or artist id matches the id extra, sorted
 * by title. It builds Songs that play from their file path and hands them to
 * SongListActivity.show.
 */
package com.dorritix.android;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import app.ui.model.Song;

/**
 * The songs on the device of an album or an artist. Extras: type (the albums or artist string),
 * id and name.
 */
public class SongByOfflineActivity extends SongListActivity {

    @Override
    protected void load() {
        setTitle(getIntent().getStringExtra("name"));
        // Any type other than the albums string filters by artist id.
        String column = getIntent().getStringExtra("type").equals(getString(R.string.albums))
                ? MediaStore.Audio.Media.ALBUM_ID : MediaStore.Audio.Media.ARTIST_ID;
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA},
                column + " = ?", new String[]{getIntent().getStringExtra("id")}, MediaStore.Audio.Media.TITLE);
        ArrayList<Song> songs = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection order: id, title, artist, then the file
                // path. The url stays null because these songs are read from the device.
                Song song = new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2), null);
                song.setPath(cursor.getString(3));
                songs.add(song);
            }
            cursor.close();
        }
        show(songs);
    }
}
