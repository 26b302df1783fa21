/*
 * Lists the songs stored as downloaded whose files are found in the app's temp folder on external
 * storage, and plays one when it is tapped. onCreateView builds the list and starts
 * LoadDownloadedSongsTask. That task clears songs and shows the spinner, fills songs in
 * loadDownloadedSongs off the main thread, then builds the adapter in setupAdapter and picks list
 * or empty view in updateEmptyView. The songs list is shared by the background fill, the adapter
 * and the global play queue. A search field filters the adapter, and sticky Album events on the
 * bus refresh the rows while the fragment is started.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.PlayerService;
import com.dorritix.android.R;

import app.ui.adapter.DownloadSongAdapter;
import app.ui.listener.ArtistClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.model.Album;
import app.ui.model.Song;

import com.dorritix.utils.AppState;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.BusProvider;
import com.dorritix.utils.PlaylistRepository;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedSongsFragment extends Fragment {

    /**
     * Filled on the background thread, then handed to the adapter and copied into
     * AppState.playQueue when a row is tapped.
     */
    private ArrayList<Song> songs;
    private DownloadSongAdapter adapter;
    private PlaylistRepository songStore;
    /**
     * Compared with AppState.currentCategory so a tap can tell whether the global queue already
     * holds this list.
     */
    private String category = "download";
    private String emptyMessage = "";
    private RecyclerView songList;
    private FrameLayout emptyContainer;
    private ApiHelper playbackHelper;
    private SearchView searchView;
    private CircularProgressBar progressBar;

    /**
     * Filters only while the search field is expanded. Returning false on submit leaves the submit
     * to SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // adapter stays null until the load task finishes, and searchView is set only in
            // onCreateOptionsMenu.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        songStore = new PlaylistRepository(getActivity());
        // The callback handed to ApiHelper starts PlayerService with the play action; when it is
        // called is up to ApiHelper.
        playbackHelper = new ApiHelper(getActivity(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String cat) {
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList<>();
        progressBar = v.findViewById(R.id.pb_song_by_cat);
        emptyContainer = v.findViewById(R.id.fl_empty);

        songList = v.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager songListLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(songListLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        (new LoadDownloadedSongsTask()).execute();

        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Runs on the background thread. It reads the stored downloads, then scans the folder built
     * from the external storage root, the app name and "temp". For example, id "12" matches
     * "song_12.mp3", because "_" and "." are neither letters nor digits, but it does not match
     * "song_123.mp3". Pattern.quote keeps regex characters in an id literal.
     */
    private void loadDownloadedSongs() {
        try {
            ArrayList<Song> downloadedSongs = songStore.getDownloadedSongs();
            File temp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "temp");
            // listFiles returns null when the folder is missing or is not a directory, and then no
            // song is added.
            File files[] = temp.listFiles();

            if (files != null) {
                // Match the files in the temp folder against the stored downloads by song id
                for (File file : files) {
                    // Matching is by whole id: the first stored song whose id stands in the file
                    // name with no letter or digit beside it wins, and each file adds at most one
                    // song. Files matching no id are left out.
                    for (int i = 0; i < downloadedSongs.size(); i++) {
                        String id = Pattern.quote(downloadedSongs.get(i).getId());
                        if (file.getName().matches(".*(?<![0-9A-Za-z])" + id + "(?![0-9A-Za-z]).*")) {
                            Song song = downloadedSongs.get(i);
                            // The stored Song object itself gets the file path, and that object is
                            // added to the list.
                            song.setPath(file.getAbsolutePath());
                            songs.add(song);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the scan; songs matched before it stay in the list.
            ex.printStackTrace();
        }
    }

    /**
     * The String type parameters are unused and doInBackground returns null. Only the side effect
     * on songs matters.
     */
    class LoadDownloadedSongsTask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            // Clearing first stops a reload from duplicating entries.
            songs.clear();
            emptyContainer.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            loadDownloadedSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // If the fragment was detached during the load, the UI is left alone.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void setupAdapter() {
        // A new adapter is built on every load over the same songs list.
        adapter = new DownloadSongAdapter(getActivity(), songs, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Playback from downloads sets isOnlinePlay to false, while the online list sets
                // it to true.
                AppState.isOnlinePlay = false;
                // The queue is rebuilt only when play switches here from another category. Taps
                // within downloads keep the queue and only move playPosition.
                if (!AppState.currentCategory.equals(category)) {
                    AppState.playQueue.clear();
                    AppState.playQueue.addAll(songs);
                    AppState.currentCategory = category;
                    AppState.queueChanged = true;
                }
                AppState.playPosition = position;
                playbackHelper.openItem(position, "");
            }

            @Override
            public void onDataChanged() { }
        }, "downloads");

        songList.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits bus events to the started
        // fragment; sticky events arrive on registration.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Called after each load. The empty container is emptied before inflating, so repeated calls
     * do not stack error views.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tvMsg = errorView.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(emptyMessage);

            // Only the music library button stays visible in this list's empty state.
            errorView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            errorView.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);

            errorView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(i);
                }
            });

            emptyContainer.addView(errorView);
        }
    }

    /**
     * Runs on the main thread. The sticky event is removed after handling so the next registration
     * does not receive it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        BusProvider.getInstance().removeStickyEvent(album);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before inflating the search menu, so only the search item from
        // menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        androidx.core.view.MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
