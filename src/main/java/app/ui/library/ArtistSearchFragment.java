/*
 * Shows a three-column grid of artists matching the text typed into the action-bar search, and
 * pages in more results as the user scrolls. Each text change resets the paging state, cancels the
 * pending request and calls loadArtists. loadArtists builds a "song_search" request for the
 * current page and AppState.searchQuery, then appends the returned artists to the shared artists
 * list. showArtists creates the adapter on a first page and only notifies it on later pages.
 * showEmptyState swaps in an error layout chosen by errorMessage. The flags noResults, loading and
 * loadingMore coordinate the scroll listener with requests in flight. Grid taps go to
 * apiHelper.openItem, and the ArtistClickListener given to ApiHelper opens an AlbumFragment.
 */
package app.ui.library;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.MainActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.R;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.EndlessScrollListener;
import com.dorritix.utils.ItemClickTouchListener;

import app.ui.adapter.ArtistAdapter;
import app.ui.listener.ArtistClickListener;
import app.ui.listener.ArtistLoadListener;
import app.ui.model.Artist;
import app.network.ArtistLoadTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistSearchFragment extends Fragment {

    /**
     * Created in onCreateView together with the artist click callback; loadArtists and the query
     * listener both call it.
     */
    private ApiHelper apiHelper;

    /**
     * Next page to request. It starts at 1, is reset to 1 on every query change, and is
     * incremented only after a page returns at least one artist. For example, after pages 1 and 2
     * both return artists, it holds 3.
     */
    private int page = 1;
    private RecyclerView recyclerView;
    private ArtistAdapter adapter;

    /**
     * Results accumulated across pages. The artist click callback indexes into it by grid
     * position.
     */
    private ArrayList<Artist> artists;
    private FrameLayout emptyContainer;

    private CircularProgressBar progressBar;
    /**
     * noResults stops scroll-triggered requests after an empty page. loading blocks overlapping
     * scroll loads until onResult or the offline branch clears it. loadingMore tells showArtists
     * to notify the existing adapter instead of building a new one.
     */
    private Boolean noResults = false, loadingMore = false, loading = false;
    /**
     * showEmptyState picks its layout by matching this text against the err_no_artist_found,
     * err_internet_not_conn and err_server strings.
     */
    private String errorMessage;
    /**
     * The request last sent; a new query cancels it, so its artists are not added to the new list.
     */
    private AsyncTask<String, String, String> task;

    /**
     * Replaces any existing menu with the search menu and attaches queryListener to its
     * SearchView, so typing drives the search. The item shows in the bar if there is room, and its
     * action view collapses into the item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submission to the SearchView's default handling; searching
            // already runs on every text change.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Each change starts a fresh search from page 1, with all paging flags reset so the
            // first result page builds a new adapter.
            if (apiHelper.isNetworkAvailable()) {
                page = 1;
                loadingMore = false;
                noResults = false;
                loading = false;
                if (task != null) {
                    task.cancel(true);
                }
                // Spaces are URL-encoded for the search request
                AppState.searchQuery = s.replace(" ", "%20");
                // Emptying the list lets onStart show the progress bar for the new request, since
                // it only does so when the list is empty.
                artists.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadArtists();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returns true to mark the change handled, even when offline and nothing is loaded.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View layoutView = layoutInflater.inflate(R.layout.fragment_categories, viewGroup, false);
        // The callback receives a position and opens the artist at that position in artists; its
        // string argument is not used here.
        apiHelper = new ApiHelper(getActivity(), new ArtistClickListener() {
            @Override
            public void onItemClick(int i, String s) {
                AlbumFragment albumFragment = new AlbumFragment();
                Bundle bundle = new Bundle();
                // The Artist is passed as a Serializable argument under the key "item" for
                // AlbumFragment to read.
                bundle.putSerializable("item", artists.get(i));
                albumFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hide the fragment currently on top before adding the album list
                fragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                fragmentTransaction.add(R.id.fragment, albumFragment, getString(R.string.albums));
                // Adding to the back stack lets Back remove the album list and show the hidden
                // fragment again.
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                fragmentTransaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        // Created before the first load and handed to the adapter in showArtists; later pages are
        // added to this same list.
        artists = new ArrayList<>();
        emptyContainer = layoutView.findViewById(R.id.fl_empty);
        progressBar = layoutView.findViewById(R.id.pb_cat);

        recyclerView = layoutView.findViewById(R.id.rv_cat);
        // Three columns; the endless scroll listener tracks position through this same layout
        // manager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {
                // No further pages are requested once a page came back empty, and only one
                // scroll-triggered load runs at a time.
                if (!noResults) {
                    if (!loading) {
                        loading = true;
                        Handler handler = new Handler();
                        // The load is posted to the handler with zero delay instead of running
                        // inside the scroll callback. loadingMore is set first so showArtists only
                        // notifies the adapter.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadingMore = true;
                                loadArtists();
                            }
                        }, 0);
                    }
                }
            }
        });

        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int i) {
                apiHelper.openItem(i, "");
            }
        }));

        // The first load uses whatever query AppState already holds.
        loadArtists();
        setHasOptionsMenu(true);
        return layoutView;
    }

    /**
     * Sends one request for the current page and query. A non-empty page advances page and is
     * appended; an empty page sets noResults and shows the no-artist state. When offline, it shows
     * the internet error without sending anything.
     */
    private void loadArtists() {
        if (apiHelper.isNetworkAvailable()) {
            task = new ArtistLoadTask(new ArtistLoadListener() {
                @Override
                public void onResult(String result, String statusCode, String message, ArrayList<Artist> artistsFromTask) {
                    // The result is dropped once the fragment has no activity, since getString and
                    // the error views need it.
                    if (getActivity() != null) {
                        if (result.equals("1")) {
                            // A status of -1 is reported through ApiHelper as unauthorized access,
                            // and the list is left as it is.
                            if (statusCode.equals("-1")) {
                                apiHelper.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                if (artistsFromTask.size() != 0) {
                                    page++;
                                    artists.addAll(artistsFromTask);
                                    showArtists();
                                } else {
                                    // An empty page ends paging for this query. If earlier pages
                                    // had loaded, showEmptyState still shows the grid, because the
                                    // list is non-empty.
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        // Runs for every outcome while attached, clearing loading so the scroll
                        // listener can request the next page.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The spinner replaces the grid only while the list is empty; later pages load
                    // with the grid still visible.
                    if (artists.size() == 0) {
                        artists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, apiHelper.buildRequest("song_search", page, "", "",
                    AppState.searchQuery, "artist", "", "",
                    "", "", "", "",
                    "", "", "",
                    AppState.user.getId(), "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // loading is cleared here because no onResult will arrive to clear it.
            loading = false;
        }
    }

    /**
     * On a first page, a new adapter is set and showEmptyState reveals the grid. On later pages,
     * the adapter already has the list and is only notified.
     */
    private void showArtists() {
        if (!loadingMore) {
            adapter = new ArtistAdapter(getActivity(), artists);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With any artists, the grid is shown. Otherwise, the container is rebuilt with the layout for
     * errorMessage and wired with retry, downloads and offline-library buttons.
     */
    public void showEmptyState() {
        if (artists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Earlier error views are removed first so repeated failures do not stack layouts.
            emptyContainer.removeAllViews();

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;

            // Pick the empty-state layout matching the current error
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            TextView textView = view.findViewById(R.id.tv_empty_msg);
            textView.setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry sends the same page and query again, since page only advances after a
                    // page that returned artists.
                    loadArtists();
                }
            });
            view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });
            emptyContainer.addView(view);
        }
    }
}
