/*
 * Keeps one growing list of songs for a screen. load asks for the current page through the
 * subclass's request and a SongFetchTask; each non-empty answer is appended and the page counter
 * moves on. The first load starts when the view is made and later ones when scrolling nears the
 * end, while loading and endReached keep requests from overlapping or going past the last page. An
 * empty panel with a retry shows only while nothing is listed, so a failure on a later page leaves
 * the list on screen.
 */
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
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.EmptyPanel;
import com.dorritix.utils.EndlessScrollListener;

import java.util.ArrayList;

import app.network.SongFetchTask;
import app.ui.adapter.DownloadSongAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.listener.SongFetchCallback;
import app.ui.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import okhttp3.RequestBody;

/**
 * A list of songs from the server, loaded page by page as it is scrolled. A tap plays the list
 * from the tapped song.
 */
public abstract class PagedSongsFragment extends Fragment {
    /**
     * Shared with the adapter by reference, so appending here and notifying the adapter shows the
     * new rows.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private DownloadSongAdapter adapter;
    private ApiHelper helper;
    private RecyclerView list;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    /**
     * The next page to ask for; it moves on only after a page with songs, so a retry asks for the
     * same page again.
     */
    private int page = 1;
    /**
     * loading is set when a request goes out and cleared when its answer arrives; endReached is
     * set by the first empty page and never cleared.
     */
    private boolean loading, endReached;

    /** The request for one page of the songs. */
    abstract RequestBody request(ApiHelper helper, int page);

    /** The key of this list in AppState.currentCategory. */
    abstract String category();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        helper = new ApiHelper(getActivity());
        list = view.findViewById(R.id.rv_song_by_cat);
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int next, int totalItemsCount) {
                // Scroll callbacks can fire many times while a page is on its way; these flags
                // drop the extra calls.
                if (!loading && !endReached) {
                    load();
                }
            }
        });
        load();
        return view;
    }

    private void load() {
        // With no network no request goes out and loading stays false, so scrolling or the retry
        // can try again.
        if (!helper.isNetworkAvailable()) {
            showEmpty(R.string.err_internet_not_conn);
            return;
        }
        loading = true;
        new SongFetchTask(new SongFetchCallback() {
            @Override
            public void onStart() {
                // The spinner shows only for the first page; later pages load under the list
                // already on screen.
                if (songs.isEmpty()) {
                    emptyContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResult(String result, String success, String message, ArrayList<Song> items) {
                // The answer can arrive after the fragment has left its activity, when getString
                // would throw and the views no longer matter.
                if (getActivity() == null) {
                    return;
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
                // Checks run in order: a failed request, then the server's "-1" unauthorised
                // status, then an empty page, which marks the end of the list.
                if (!result.equals("1")) {
                    showEmpty(R.string.err_server);
                } else if (success.equals("-1")) {
                    helper.showError(getString(R.string.error_unauth_access), message);
                } else if (items.isEmpty()) {
                    endReached = true;
                    showEmpty(R.string.err_no_songs_found);
                } else {
                    // The page moves on before the songs are shown, so the next scroll asks for
                    // the page after this one.
                    page++;
                    songs.addAll(items);
                    showSongs();
                }
            }
        }, request(helper, page)).execute();
    }

    private void showSongs() {
        // The first page creates the adapter; later pages only notify it, since it holds the same
        // list.
        if (adapter == null) {
            adapter = new DownloadSongAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position is the song's index in songs, as DownloadSongAdapter reports
                    // it, so playback starts from the tapped song.
                    PlayerService.play(getActivity(), songs, position, true, category());
                }

                @Override
                public void onDataChanged() {
                }
            }, "online");
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        list.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
    }

    /** The panel shows only while no song is listed. */
    private void showEmpty(int message) {
        // When songs are already listed the message is dropped and the list stays visible.
        if (songs.isEmpty()) {
            list.setVisibility(View.GONE);
            EmptyPanel.show(emptyContainer, message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry calls load directly, asking again for the page that failed.
                    load();
                }
            });
        }
    }
}
