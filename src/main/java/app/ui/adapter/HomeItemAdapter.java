package app.ui.adapter;

import android.content.Context;

import com.dorritix.android.R;

import java.util.ArrayList;

import app.ui.listener.ItemClickListener;
import app.ui.model.Song;

/**
 * Songs as cards in a horizontal row; a tap goes to the listener.
 */
public class HomeItemAdapter extends ItemAdapter<Song> {

    public HomeItemAdapter(Context context, ArrayList<Song> songs, ItemClickListener listener) {
        super(songs, R.layout.item_card, false, listener);
    }

    @Override
    protected String title(Song song) {
        return song.getTitle();
    }

    @Override
    protected String subtitle(Song song) {
        return song.getArtist();
    }
}
