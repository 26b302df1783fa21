package app.ui.adapter;

import android.content.Context;
import android.view.View;

import com.dorritix.android.PlayerService;
import com.dorritix.android.R;
import com.dorritix.utils.AppState;

import java.util.ArrayList;

import app.ui.listener.ItemClickListener;
import app.ui.model.Song;

/**
 * Songs as rows; a tap goes to the listener. The row of the song the player has, when it plays
 * from the source of this list ("online" streams, any other mode plays files), is marked.
 */
public class DownloadSongAdapter extends ItemAdapter<Song> {
    private final boolean online;

    public DownloadSongAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener, String mode) {
        super(songs, R.layout.item_row, false, listener);
        online = mode.equals("online");
    }

    /** A tap reports the song's place in the screen's list, which the screen plays from. */
    @Override
    protected int tapped(int position) {
        return items.indexOf(getItem(position));
    }

    @Override
    protected String title(Song song) {
        return song.getTitle();
    }

    @Override
    protected String subtitle(Song song) {
        return song.getArtist();
    }

    @Override
    protected void bind(View row, Song song) {
        boolean playing = PlayerService.player != null && AppState.isOnlinePlay == online
                && AppState.playPosition < AppState.playQueue.size()
                && AppState.playQueue.get(AppState.playPosition).getId().equals(song.getId());
        row.findViewById(R.id.tv_item_playing).setVisibility(playing ? View.VISIBLE : View.GONE);
    }
}
