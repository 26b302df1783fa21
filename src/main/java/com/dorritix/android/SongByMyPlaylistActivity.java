package com.dorritix.android;

import com.dorritix.utils.PlaylistRepository;

import app.ui.model.Playlist;

/**
 * The songs of a playlist kept on the device, the extra item.
 */
public class SongByMyPlaylistActivity extends SongListActivity {

    @Override
    protected void load() {
        Playlist playlist = (Playlist) getIntent().getSerializableExtra("item");
        setTitle(playlist.getName());
        online = fromServer();
        show(new PlaylistRepository(this).getPlaylistSongs(playlist.getId()));
    }

    /** My playlists are the online ones: their songs play from their urls. */
    protected boolean fromServer() {
        return true;
    }
}
