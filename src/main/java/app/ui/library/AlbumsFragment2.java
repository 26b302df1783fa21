/*
 * Shows the device's audio albums in a two-column grid and loads them lazily, the first time the
 * page becomes visible. setUserVisibleHint starts LoadAlbumsTask. Its background step fills the
 * shared AppState.albums list from MediaStore, but only when that list is empty. Its main-thread
 * step builds the adapter over the same list and switches between the grid and an empty-state
 * panel. Taps on a cell go through ApiHelper.openItem, which calls back the ArtistClickListener
 * given here to open that album's songs, and the toolbar search box filters the adapter as the
 * query changes.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.R;
import com.dorritix.android.SongByOfflineActivity;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.ItemClickTouchListener;

import app.ui.adapter.AlbumAdapter;
import app.ui.listener.ArtistClickListener;
import app.ui.model.Album;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AlbumsFragment2 extends Fragment {
    private SearchView searchView;
    private ApiHelper songHelper;
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Text shown in the empty state. It is set from a string resource in onCreateView, before any
     * load can start.
     */
    private String emptyMessage = "";
    /**
     * Stays false until setupAdapter attaches an adapter, and is reset in onCreateView, so a
     * recreated view loads again the next time it becomes visible.
     */
    private Boolean loaded = false;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit to the SearchView's default handling, since filtering
            // already runs on each text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering runs only when an adapter exists and the search view is expanded; text
            // changes while it is iconified are ignored.
            if (albumAdapter != null && !searchView.isIconified()) {
                albumAdapter.getFilter().filter(query);
                albumAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    public AlbumsFragment2() {

    }

    public static AlbumsFragment2 newInstance(int page) {
        AlbumsFragment2 albumFrag = new AlbumsFragment2();
        return albumFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // The listener receives the position that openItem was given and opens the album-songs
        // screen with that adapter item's id and name, tagged with the albums type string.
        songHelper = new ApiHelper(getActivity(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String title) {
                Intent songsIntent = new Intent(getActivity(), SongByOfflineActivity.class);
                songsIntent.putExtra("id", albumAdapter.getItem(position).getId());
                songsIntent.putExtra("name", albumAdapter.getItem(position).getName());
                songsIntent.putExtra("type", getString(R.string.albums));
                startActivity(songsIntent);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);
        // Reset on every view creation, so the new RecyclerView gets its own adapter.
        // AppState.albums is kept, so a reload after recreation skips the MediaStore query.
        albumAdapter = null;
        loaded = false;
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        albumList = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        // Two columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        albumList.setLayoutManager(gridLayoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        // Row taps go to songHelper.openItem with the tapped position.
        albumList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                songHelper.openItem(position, "");
            }
        }));

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // albums are loaded lazily, the first time the page becomes visible
        if (isVisibleToUser && albumList != null) {
            // loaded becomes true only once setupAdapter creates the adapter, so later visibility
            // changes do not reload. The albumList check skips calls made before onCreateView.
            if (!loaded) {
                new LoadAlbumsTask().execute();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes whatever the menu already holds before inflating, so only one search item is
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search field shows as an icon when there is room and expands into the bar when
        // tapped.
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }


    /**
     * Shows only the spinner while loading, reads albums in the background, then builds the list
     * on the main thread.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Both the grid and the empty panel are hidden so that only the spinner is visible
            // during the load.
            emptyContainer.setVisibility(View.GONE);
            albumList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // AppState.albums outlives this fragment, so the device query runs only while the list
            // is empty. A device with no albums is therefore queried again on each load.
            if (AppState.albums.size() == 0) {
                loadAlbumsFromDevice();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String status) {
            // Skipped when getActivity() is null, since setupAdapter and the views below need it.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Appends one Album per MediaStore album row to AppState.albums. It is called from the task's
     * background step.
     */
    private void loadAlbumsFromDevice() {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };

        // A null selection, null arguments and a null sort order return every album row in the
        // provider's default order.
        Cursor mCursor = albumList.getContext().getContentResolver().query(uri, projection, null, null, null);
        // moveToFirst returns false for an empty result, so the loop body never runs on zero rows.
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                // The long _ID is kept as text for the Album id; for example, 42 becomes "42".
                String album_id = String.valueOf(
                        mCursor.getLong(
                                mCursor.getColumnIndex((MediaStore.Audio.Albums._ID))));

                String name = mCursor.getString(
                        mCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));

                // The same _ID, read as an int, keys the album-art lookup, and its result fills
                // both image fields of the Album.
                String image = String.valueOf(songHelper.getAlbumArt(
                        mCursor.getInt(
                                mCursor.getColumnIndex((MediaStore.Audio.Albums._ID)))));

                String artistName = mCursor.getString(
                        mCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));

                AppState.albums.add(new Album(album_id, name, image, image, artistName));
            } while (mCursor.moveToNext());
        }
        // The cursor is closed after the loop whether or not any row was read.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Creates and attaches the adapter only once per view. It wraps AppState.albums directly, so
     * it shows whatever the background load added, and setting loaded here stops
     * setUserVisibleHint from starting more loads.
     */
    private void setupAdapter() {
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(getActivity(), AppState.albums, false);
            albumList.setAdapter(albumAdapter);
            loaded = true;
        }

        showEmptyState();
    }

    /**
     * Shows the grid when AppState.albums has entries; otherwise it rebuilds the empty panel from
     * scratch.
     */
    public void showEmptyState() {
        if (AppState.albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removes any earlier panel so that repeated calls do not stack copies.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView txtError = (TextView) layout.findViewById(R.id.tv_empty_msg);
            txtError.setText(emptyMessage);

            // The retry and music-library buttons are hidden here, and only the downloads button
            // stays active.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            layout.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            layout.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyContainer.addView(layout);
        }
    }
}
