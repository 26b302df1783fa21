/*
 * Lists the device's music artists in a three-column grid and opens an artist's offline songs when
 * a row is tapped. Artists come from the MediaStore artist table. A background AsyncTask reads
 * them into the shared AppState.artists list, and only when that list is empty, so later views
 * reuse it. setUserVisibleHint starts the load once the view exists, and the task then calls
 * initAdapter, which attaches the adapter and switches between the grid and an empty panel. A
 * search menu item filters the adapter on submit and reruns the filter when the query is cleared.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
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

import app.ui.adapter.ArtistAdapter;
import app.ui.listener.ArtistClickListener;
import app.ui.model.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistCategoryFragment extends Fragment {
    private RecyclerView artistRecyclerView;
    private ArtistAdapter artistAdapter;
    private ApiHelper artistHelper;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Filled from a string resource in onCreateView, and shown as the message of the empty panel.
     */
    private String emptyMessage = "";
    private SearchView searchView;
    /**
     * Reset to false for each new view, set by initAdapter, and checked by setUserVisibleHint
     * before it starts a load.
     */
    private Boolean dataLoaded = false;

    public static ArtistCategoryFragment newInstance(int page) {
        ArtistCategoryFragment artistCategoryFragment = new ArtistCategoryFragment();
        return artistCategoryFragment;
    }

    /**
     * Runs on the task's background thread and requests only the ID and ARTIST columns, with no
     * selection or sort order. Each row becomes an Artist holding the row id as text and the
     * artist name, appended to AppState.artists. Any exception is printed, and rows already added
     * stay in the list.
     */
    private void loadArtists(){
        try {
            final String[] columns = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST};

            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            Cursor cursor =  getContext().getContentResolver().query(uri, columns, null, null, null);

            // moveToFirst is false for an empty result, so an empty table adds nothing and the
            // list stays empty, which leads to the empty panel.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The numeric id is turned into decimal text, so an id of 42 becomes "42".
                    String id = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                    Artist artist = new Artist(id, name, "null", "null");
                    AppState.artists.add(artist);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The adapter is built once a view; later calls refresh the empty state. dataLoaded becomes
     * true only after the adapter is attached, which stops setUserVisibleHint from starting
     * further loads.
     */
    private void initAdapter(){
        if(artistAdapter == null) {
            artistAdapter = new ArtistAdapter(getContext(), AppState.artists);
            artistRecyclerView.setAdapter(artistAdapter);
            dataLoaded = true;
        }

        updateEmptyState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only when the page becomes visible, its view has been created (the task touches
        // the view fields) and no adapter has been attached for this view yet.
        if (isVisibleToUser && artistRecyclerView != null && dataLoaded == false)
            new LoadArtistsTask().execute();

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Decides by the size of the whole shared artist list, not by what a search filter has left.
     */
    public void updateEmptyState(){
        if (AppState.artists.size() > 0){
            artistRecyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            artistRecyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater1.inflate(R.layout.layout_err_nodata, null);
            TextView textView = emptyView.findViewById(R.id.tv_empty_msg);
            textView.setText(emptyMessage);
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyView.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);

            emptyContainer.addView(emptyView);
        }
    }

    /**
     * Filtering happens on submit or clear, only while the search view is expanded. Returning true
     * marks the submit as handled here. Returning false from text change leaves typing to the
     * SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener(){

        @Override
        public boolean onQueryTextSubmit(String s) {
            if (artistAdapter != null && !searchView.isIconified()){
                artistAdapter.getFilter().filter(s);
                artistAdapter.notifyDataSetChanged();
            }

            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Clearing the query submits the empty string, so the filter runs again with no text.
            if (s.isEmpty())
                onQueryTextSubmit(s);
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the activity or other fragments put in this menu, so it holds
        // what menu_search defines.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        // COLLAPSE_ACTION_VIEW lets the search field fold back into an icon, which is the state
        // the query listener checks with isIconified.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        // The listener handed to ApiHelper starts SongByOfflineActivity for a position. It passes
        // the artist string as the type, plus the id and name of the adapter item at that
        // position.
        artistHelper = new ApiHelper(getContext(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String name) {
                Intent intent = new Intent(getContext(), SongByOfflineActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(position).getId());
                intent.putExtra("name", artistAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);
        // A recreated view needs a fresh adapter bound to its new RecyclerView, so the adapter and
        // load flag are cleared here.
        artistAdapter = null;
        dataLoaded = false;

        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        artistRecyclerView = rootView.findViewById(R.id.rv_cat);
        GridLayoutManager gridArtists = new GridLayoutManager(getContext(), 3);
        artistRecyclerView.setLayoutManager(gridArtists);
        artistRecyclerView.setItemAnimator(new DefaultItemAnimator());
        artistRecyclerView.setHasFixedSize(true);

        artistRecyclerView.addOnItemTouchListener(new ItemClickTouchListener(getContext(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View childView, int position) {
                // Row touches hand the tapped position to ApiHelper, with an empty string as the
                // second argument.
                artistHelper.openItem(position, "");
            }
        }));

        // Without this, onCreateOptionsMenu is not called for this fragment and the search item
        // never appears.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Runs loadArtists off the main thread. The pre and post steps run on the main thread, hiding
     * the grid and panel behind the progress bar and then restoring them.
     */
    class LoadArtistsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            artistRecyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The MediaStore is queried only while the shared list is empty; with 12 artists
            // already held, no query runs and the held list is shown.
            if (AppState.artists.size() == 0)
                loadArtists();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // getContext is null once the fragment is detached, so a task finishing after that
            // skips the view updates and leaves the progress bar as it was.
            if(getContext() != null) {
                initAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
