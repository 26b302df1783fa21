/*
 * Shows albums in the card layout, with the album name over the artist name; it never adds a
 * loading row, and no tap reaches a listener.
 */
package app.ui.adapter;

import com.dorritix.android.R;

import java.util.ArrayList;

import app.ui.model.Album;

/**
 * Albums as cards in a horizontal row.
 */
public class AlbumAdapter2 extends ItemAdapter<Album> {

    public AlbumAdapter2(ArrayList<Album> albums) {
        super(albums, R.layout.item_card, false, null);
    }

    @Override
    protected String title(Album album) {
        return album.getName();
    }

    @Override
    protected String subtitle(Album album) {
        return album.getArtistName();
    }
}
