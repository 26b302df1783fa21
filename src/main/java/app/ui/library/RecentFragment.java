package app.ui.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.android.PlayerService;
import com.dorritix.android.R;
import com.dorritix.utils.EmptyPanel;
import com.dorritix.utils.PlaylistRepository;

import java.util.ArrayList;

import app.ui.adapter.DownloadSongAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.model.Song;

/**
 * The recently played songs, newest first. A tap plays them from the tapped song, as the home
 * screen's recent section does.
 */
public class RecentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        final ArrayList<Song> songs = new PlaylistRepository(getActivity()).getRecentSongs(true, "15");
        RecyclerView list = view.findViewById(R.id.rv_song_by_cat);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new DownloadSongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The list may have moved since the queue was taken from it, so it is taken again.
                PlayerService.play(getActivity(), songs, position, true, "recent");
            }

            @Override
            public void onDataChanged() {
            }
        }, "online"));
        if (songs.isEmpty()) {
            list.setVisibility(View.GONE);
            EmptyPanel.show((FrameLayout) view.findViewById(R.id.fl_empty), R.string.err_no_songs_found, null);
        }
        return view;
    }
}
