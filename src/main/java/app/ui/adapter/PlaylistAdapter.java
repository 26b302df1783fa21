package app.ui.adapter;

import android.content.Context;
import android.view.View;

import com.dorritix.android.R;
import com.dorritix.utils.PlaylistRepository;

import java.util.ArrayList;

import app.ui.listener.ItemClickListener;
import app.ui.model.Playlist;

/**
 * Playlists kept on the device, my playlists (mine) or offline ones. A tap goes to the listener;
 * each row can delete its playlist, after which the list is read again and the listener is told.
 */
public class PlaylistAdapter extends ItemAdapter<Playlist> {
    private final ArrayList<Playlist> playlists;
    private final PlaylistRepository repository;
    private final boolean mine;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, ItemClickListener listener, boolean mine) {
        super(playlists, R.layout.item_row, false, listener);
        this.playlists = playlists;
        this.repository = new PlaylistRepository(context);
        this.mine = mine;
    }

    @Override
    protected String title(Playlist playlist) {
        return playlist.getName();
    }

    @Override
    protected String subtitle(Playlist playlist) {
        return "";
    }

    @Override
    protected void bind(View row, final Playlist playlist) {
        View delete = row.findViewById(R.id.btn_item_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repository.deletePlaylist(playlist.getId());
                playlists.clear();
                playlists.addAll(repository.getPlaylists(mine));
                getFilter().filter("");
                listener.onDataChanged();
            }
        });
    }
}
