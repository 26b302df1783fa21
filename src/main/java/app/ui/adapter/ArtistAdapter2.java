/*
 * Shows artists in the card layout by name over an empty second line; it never adds a loading row,
 * and no tap reaches a listener.
 */
package app.ui.adapter;

import com.dorritix.android.R;

import java.util.ArrayList;

import app.ui.model.Artist;

/**
 * Artists as cards in a horizontal row.
 */
public class ArtistAdapter2 extends ItemAdapter<Artist> {

    public ArtistAdapter2(ArrayList<Artist> artists) {
        super(artists, R.layout.item_card, false, null);
    }

    @Override
    protected String title(Artist artist) {
        return artist.getName();
    }

    @Override
    protected String subtitle(Artist artist) {
        return "";
    }
}
