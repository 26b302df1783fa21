package app.music.adapter;

import android.content.Context;

import com.dorritix.android.R;

import java.util.ArrayList;

import app.music.item.Playlist2;
import app.ui.adapter.ItemAdapter;

/**
 * Server playlists in a grid, with the loading row until the last page has come.
 */
public class PlaylistAdapter2 extends ItemAdapter<Playlist2> {

    public PlaylistAdapter2(Context context, ArrayList<Playlist2> playlists) {
        super(playlists, R.layout.item_grid, true, null);
    }

    @Override
    protected String title(Playlist2 playlist) {
        return playlist.getName();
    }

    @Override
    protected String subtitle(Playlist2 playlist) {
        return "";
    }

    /** The loading row spans the whole width of the grid. */
    public boolean isFooter(int position) {
        return isLoadingRow(position);
    }

    public void hideFooter() {
        stopLoading();
    }
}
