/*
 * Searches albums for the query held in AppState.searchQuery and shows them in a two-column grid
 * that loads further pages as the user scrolls. loadAlbums sends one request per page through
 * AlbumSearchTask. Its listener appends the results, advances page, and then either builds the
 * adapter (first page) or notifies it (later pages), while refreshContent switches between the
 * grid and an error layout. The fields page, reachedEnd, appending and loading are shared by the
 * scroll listener, the search box listener and the task callbacks. A submitted query resets all
 * four before starting again from page 1.
 */
package app.ui.library;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AlbumAdapter;
import app.listener.AlbumSearchListener;
import app.ui.listener.ArtistClickListener;
import app.ui.model.Album;
import app.network.AlbumSearchTask;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.MainActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.R;
import com.dorritix.android.SongByCatActivity;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.EndlessScrollListener;
import com.dorritix.utils.ItemClickTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment3 extends Fragment {
    /**
     * Created anew by updateAlbumList for the first non-empty page of each query; null before any
     * page has returned albums.
     */
    private AlbumAdapter albumsAdapter;
    private RecyclerView albumsRecycler;
    private FrameLayout emptyContainer;
    private String errorMessage;
    private CircularProgressBar progressBar;
    private ArrayList<Album> albums;
    /**
     * Next page to request; it advances only when a page returns albums, so after pages 1 and 2
     * succeed it holds 3.
     */
    private int page = 1;
    private ApiHelper searchHelper;
    /**
     * Set when a page returns no albums; the scroll listener then stops asking for more until a
     * new query resets it.
     */
    private Boolean reachedEnd = false;
    /**
     * False while the list is rebuilt from page 1; true once a scroll load starts, telling
     * updateAlbumList to notify the existing adapter instead of creating a new one.
     */
    private Boolean appending = false;
    /**
     * Keeps scroll loads from overlapping: it is set before a page is posted and cleared when that
     * page's result or the no-network branch finishes.
     */
    private Boolean loading = false;
    /**
     * The request last sent; a new query cancels it, so its albums are not added to the new list.
     */
    private AsyncTask<String, String, String> task;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to SearchView's default handling; the search runs only
            // on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (searchHelper.isNetworkAvailable()) {
                // Paging state is reset first so the new query starts at page 1 and gets a fresh
                // adapter.
                page = 1;
                appending = false;
                reachedEnd = false;
                loading = false;
                if (task != null)
                    task.cancel(true);
                // Spaces become %20 before the text goes into the request, so "two words" is sent
                // as "two%20words".
                AppState.searchQuery = query.replace(" ", "%20");
                // Clearing the list and notifying the old adapter empties the grid at once; it
                // also makes onStart show the progress bar, because the list size is then 0.
                albums.clear();
                if (albumsAdapter != null)
                    albumsAdapter.notifyDataSetChanged();
                loadAlbums();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // True tells SearchView that the submit was handled here.
            return true;
        }
    };

    /**
     * Sets up the grid and its scroll and tap listeners before the first load, then asks for the
     * options menu that holds the search box.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // Opens SongByCatActivity for the album at the given position, passing the albums type
        // label plus that item's id and name from the adapter.
        searchHelper = new ApiHelper(getActivity(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", albumsAdapter.getItem(position).getId());
                intent.putExtra("name", albumsAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        // The host must be MainActivity; the cast fails with any other activity.
        MainActivity activity = (MainActivity) getActivity();
        activity.getSupportActionBar().setTitle(getString(R.string.search_albums));

        albums = new ArrayList<>();
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_albums);
        albumsRecycler = (RecyclerView) view.findViewById(R.id.rv_albums);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        albumsRecycler.setLayoutManager(layoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        // The page argument of onLoadMore shadows the field and is not used; the request reads the
        // field page.
        albumsRecycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                if (!reachedEnd && !loading) {
                    loading = true;
                    // Posting with zero delay runs the load on a later pass of this thread's
                    // looper, not inside the scroll callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            appending = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        albumsRecycler.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The type argument is left empty; the ArtistClickListener above never reads it.
                searchHelper.openItem(position, "");
            }
        }));

        // The first page loads as soon as the view exists, using whatever query AppState already
        // holds.
        loadAlbums();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Sends a "song_search" request of type "album" for the current page and query, tagged with
     * the user id; without network it shows the internet error layout instead.
     */
    private void loadAlbums() {
        if (searchHelper.isNetworkAvailable()) {
            task = new AlbumSearchTask(new AlbumSearchListener() {
                @Override
                public void onStart() {
                    // Only an empty list swaps the grid for the progress bar; later pages load
                    // while the grid stays visible.
                    if (albums.size()==0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumsRecycler.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String successCode, String serverMessage, ArrayList<Album> foundAlbums) {
                    // A result that arrives after the fragment has left its activity is dropped,
                    // because getString and the views need it.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // "-1" marks an unauthorized request
                            if (successCode.equals("-1")) {
                                searchHelper.showError(getString(R.string.error_unauth_access), serverMessage);
                            } else {
                                // Example: page 1 returns 20 albums, so page becomes 2 and the
                                // list holds 20; a later empty page ends paging.
                                if (foundAlbums.size() != 0) {
                                    page++;
                                    albums.addAll(foundAlbums);
                                    updateAlbumList();
                                } else {
                                    reachedEnd = true;
                                    // refreshContent matches this exact string to choose the
                                    // no-data layout.
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        // albumsAdapter is still null when no page has yet
                                        // returned albums, and the catch absorbs that case.
                                        albumsAdapter.removeLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    refreshContent();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            refreshContent();
                        }
                        // Runs on every handled result, success or error, so the progress bar does
                        // not stay up afterwards.
                        progressBar.setVisibility(View.GONE);
                        loading = false;

                    }
                }
            }, searchHelper.buildRequest("song_search", page, "", "", AppState.searchQuery, "album", "", "", "", "", "", "", "", "", "", AppState.user.getId(), "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshContent();
            loading = false;
        }
    }

    /**
     * appending decides between a fresh adapter over the albums list and a notify on the adapter
     * already bound.
     */
    private void updateAlbumList() {
        if (!appending) {
            albumsAdapter = new AlbumAdapter(getActivity(), albums,true);
            albumsRecycler.setAdapter(albumsAdapter);
            refreshContent();
        } else {
            albumsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when albums exist; otherwise it rebuilds the empty container from a layout
     * chosen by comparing errorMessage with the three error strings.
     */
    public void refreshContent() {
        if (albums.size() > 0) {
            albumsRecycler.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsRecycler.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed so repeated failures do not stack layouts.
            emptyContainer.removeAllViews();
            View newLay = null;
            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                newLay = inflator.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                newLay = inflator.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                newLay = inflator.inflate(R.layout.layout_err_server, null);
            }
            // Each error layout is expected to hold the message text and the three buttons looked
            // up below.
            TextView errTv = (TextView) newLay.findViewById(R.id.tv_empty_msg);
            errTv.setText(errorMessage);
            (newLay.findViewById(R.id.btn_empty_try)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reuses the current page and query, so after a failure on page 3 it
                    // asks for page 3 again.
                    loadAlbums();
                }
            });
            (newLay.findViewById(R.id.btn_empty_downloads)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            (newLay.findViewById(R.id.btn_empty_music_lib)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(newLay);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so that only the search item from menu_search remains,
        // replacing whatever items were there.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        // Submitting here reruns the album search inside this fragment.
        searchView.setOnQueryTextListener(queryListener);
    }
}
