package com.dorritix.android;

import com.dorritix.utils.AppState;

/**
 * The songs of a category, an album, an artist or a banner, from the server. Extras: type (the
 * categories, albums, artist or banner string), id and name.
 */
public class SongByCatActivity extends SongListActivity {

    @Override
    protected void load() {
        String type = getIntent().getStringExtra("type");
        setTitle(getIntent().getStringExtra("name"));
        String kind = type.equals(getString(R.string.categories)) ? "category"
                : type.equals(getString(R.string.albums)) ? "album"
                : type.equals(getString(R.string.artist)) ? "artist" : "banner";
        loadOnline(helper.buildRequest("song_list", page, "", getIntent().getStringExtra("id"), "", kind, "", "", "", "",
                "", "", "", "", "", AppState.user.getId(), "", null));
    }
}
