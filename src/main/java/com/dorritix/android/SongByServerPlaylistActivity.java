/*
 * Reads the Playlist2 extra and titles the screen with its name. It then asks the server, through
 * the base's loadOnline, for that playlist's songs as a "song_list" of type "playlist" for the
 * current page.
 */
package com.dorritix.android;

import com.dorritix.utils.AppState;

import app.music.item.Playlist2;

/**
 * The songs of a server playlist, the extra item.
 */
public class SongByServerPlaylistActivity extends SongListActivity {

    @Override
    protected void load() {
        Playlist2 playlist = (Playlist2) getIntent().getSerializableExtra("item");
        setTitle(playlist.getName());
        loadOnline(helper.buildRequest("song_list", page, "", playlist.getId(), "", "playlist", "", "", "", "",
                "", "", "", "", "", AppState.user.getId(), "", null));
    }
}
