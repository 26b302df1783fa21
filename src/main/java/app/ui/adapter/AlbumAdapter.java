package app.ui.adapter;

import android.content.Context;

import com.dorritix.android.R;

import java.util.ArrayList;

import app.ui.model.Album;

/**
 * Albums in a grid; loadMore adds the loading row while further pages may come.
 */
public class AlbumAdapter extends ItemAdapter<Album> {

    public AlbumAdapter(Context context, ArrayList<Album> albums, boolean loadMore) {
        super(albums, R.layout.item_grid, loadMore, null);
    }

    @Override
    protected String title(Album album) {
        return album.getName();
    }

    @Override
    protected String subtitle(Album album) {
        return album.getArtistName();
    }

    /** The loading row spans the whole width of the grid. */
    public boolean isHeader(int position) {
        return isLoadingRow(position);
    }

    public void removeLoadMore() {
        stopLoading();
    }
}
