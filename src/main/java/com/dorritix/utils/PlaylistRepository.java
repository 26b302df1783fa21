/*
 * Every instance shares one static SQLiteOpenHelper over music.db. It is made on first
 * construction and made again only when a different application context comes in. Four tables hold
 * the data: recent and downloads are keyed by song id; playlists has an autoincrement id and a
 * mine flag stored as 1 or 0; playlist_songs ties songs to a playlist by its id, with no key of
 * its own. Every song query goes through songs, which builds each Song by column name.
 */
package com.dorritix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.ui.model.Playlist;
import app.ui.model.Song;

/**
 * The songs and playlists kept on the device: recently played, downloads, and playlists, which are
 * either my playlists (mine) or offline ones, with their songs.
 */
public class PlaylistRepository {
    /**
     * The three song tables share these columns, so songs can read any of them by the same names.
     */
    private static final String SONG_COLUMNS = "id TEXT, title TEXT, artist TEXT, url TEXT, path TEXT";
    /** One open database for the whole app. */
    private static Database database;

    public PlaylistRepository(Context context) {
        Context app = context.getApplicationContext();
        // The check and the assignment happen under the class lock, so two threads constructing at
        // once cannot each make a helper.
        synchronized (PlaylistRepository.class) {
            if (database == null || database.app != app) {
                database = new Database(app);
            }
        }
    }

    private static class Database extends SQLiteOpenHelper {
        final Context app;

        Database(Context app) {
            // This is version 1 and onUpgrade is empty, so a schema change needs a higher version
            // and upgrade steps, or installed copies keep their old tables.
            super(app, "music.db", null, 1);
            this.app = app;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE recent (" + SONG_COLUMNS + ", PRIMARY KEY (id))");
            db.execSQL("CREATE TABLE downloads (" + SONG_COLUMNS + ", PRIMARY KEY (id))");
            db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, mine INTEGER)");
            // With no key, the same song can be added to one playlist more than once; rowid keeps
            // the order in which songs were added.
            db.execSQL("CREATE TABLE playlist_songs (playlist_id INTEGER, " + SONG_COLUMNS + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static SQLiteDatabase getReadableDatabase() {
        return database.getReadableDatabase();
    }

    private static SQLiteDatabase getWritableDatabase() {
        return database.getWritableDatabase();
    }

    /** Recently played songs, newest or oldest first, at most limit of them. */
    public ArrayList<Song> getRecentSongs(boolean newestFirst, String limit) {
        // Rows are ordered by rowid, the order of insertion. limit becomes the SQL LIMIT, for
        // example "15" for at most fifteen rows, and null returns them all.
        return songs(getReadableDatabase().query("recent", null, null, null, null, null,
                "rowid " + (newestFirst ? "DESC" : "ASC"), limit));
    }

    /** Puts the song at the head of recently played; a song played before moves up. */
    public void addRecent(Song song) {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        values.put("path", song.getPath());
        // REPLACE deletes the row with the same id and inserts a new one, which gets a rowid above
        // the others; that is what moves a replayed song to the head of getRecentSongs when sorted
        // newest first.
        getWritableDatabase().insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<Song> getDownloadedSongs() {
        return songs(getReadableDatabase().query("downloads", null, null, null, null, null, "title"));
    }

    public ArrayList<Playlist> getPlaylists(boolean mine) {
        Cursor cursor = getReadableDatabase().query("playlists", null, "mine = ?",
                new String[]{mine ? "1" : "0"}, null, null, "id");
        ArrayList<Playlist> playlists = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Columns are read by position, id then name, in the order they were created; the
            // integer id is read as text.
            playlists.add(new Playlist(cursor.getString(0), cursor.getString(1), null));
        }
        cursor.close();
        return playlists;
    }

    /** Adds a playlist and returns every playlist of its kind. */
    public ArrayList<Playlist> createPlaylist(String name, boolean mine) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("mine", mine ? 1 : 0);
        getWritableDatabase().insert("playlists", null, values);
        return getPlaylists(mine);
    }

    public void deletePlaylist(String id) {
        SQLiteDatabase db = getWritableDatabase();
        // The playlist's songs are deleted first, because nothing ties them to the playlist row
        // and they would otherwise stay behind.
        db.delete("playlist_songs", "playlist_id = ?", new String[]{id});
        db.delete("playlists", "id = ?", new String[]{id});
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        return songs(getReadableDatabase().query("playlist_songs", null, "playlist_id = ?",
                new String[]{playlistId}, null, null, "rowid"));
    }

    private static ArrayList<Song> songs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if a column is missing, so every song table must keep
            // all the SONG_COLUMNS columns.
            Song song = new Song(cursor.getString(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getString(cursor.getColumnIndexOrThrow("artist")),
                    cursor.getString(cursor.getColumnIndexOrThrow("url")));
            // The constructor takes four values, so path is set separately; a null path stays
            // null.
            song.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }
}
