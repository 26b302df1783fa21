package app.ui.adapter;

import android.content.Context;

import com.dorritix.android.R;

import java.util.ArrayList;

import app.ui.model.Artist;

/**
 * Artists in a grid. It has no loading row, so no row is wider than one cell.
 */
public class ArtistAdapter extends ItemAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(artists, R.layout.item_grid, false, null);
    }

    @Override
    protected String title(Artist artist) {
        return artist.getName();
    }

    @Override
    protected String subtitle(Artist artist) {
        return "";
    }

    public boolean isHeader(int position) {
        return isLoadingRow(position);
    }
}
