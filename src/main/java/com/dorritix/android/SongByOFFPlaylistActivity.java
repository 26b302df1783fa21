package com.dorritix.android;

/**
 * The songs of an offline playlist, the extra item; offline playlists are kept like my playlists.
 */
public class SongByOFFPlaylistActivity extends SongByMyPlaylistActivity {

    /** Offline playlists hold the device's songs, which play from their files. */
    @Override
    protected boolean fromServer() {
        return false;
    }
}
