/*
 * Shows one artist's albums in a two-column grid and fetches further pages as the user scrolls to
 * the end. loadAlbums starts an AlbumSearchTask for the current page. Its onResult either appends
 * the items and advances page, or records an error text that refreshView turns into an error
 * layout when nothing has loaded yet. The loading, reloading and noResults flags are shared
 * between the scroll listener and the task callbacks: they keep one request in flight, make
 * updateAdapter notify rather than rebuild, and stop paging after an empty page. Taps open
 * SongByCatActivity, and submitting a search adds AlbumsFragment3.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AlbumAdapter;
import app.listener.AlbumSearchListener;
import app.ui.listener.ArtistClickListener;
import app.ui.model.Album;
import app.ui.model.Artist;
import app.network.AlbumSearchTask;

import androidx.core.view.MenuItemCompat;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.R;
import com.dorritix.android.SongByCatActivity;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.EndlessScrollListener;
import com.dorritix.utils.ItemClickTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Albums of one artist, loaded page by page with "artist_album_list". artist must be present under
 * "item" in getArguments(), because both the header text and the request read it.
 */
public class AlbumFragment extends Fragment {

    private TextView artistName;
    private LinearLayout allSongsButton;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView albumList;
    private GridLayoutManager layoutManager;
    /**
     * Every album fetched so far, in page order; later pages are appended here and the existing
     * adapter is only notified, not rebuilt.
     */
    private ArrayList<Album> albums;
    private AlbumAdapter adapter;
    /**
     * Text of the last error; refreshView picks its error layout by comparing this with three
     * error string resources.
     */
    private String errorMessage;
    /**
     * Next page to request, starting at 1; it grows only after a page that returned items, so a
     * failed or empty request is asked for again with the same number.
     */
    private int page = 1;
    /**
     * loading blocks a second scroll-triggered request until onResult or the offline branch clears
     * it; reloading, once set by the scroll listener, makes updateAdapter notify instead of
     * creating an adapter; noResults, never reset, stops further scroll loads after an empty page.
     */
    private Boolean noResults = false, reloading = false, loading = false;
    private Artist artist;
    /**
     * Supplies the network check, request building, error display and item opening; the listener
     * handed to it below decides where a tap leads.
     */
    private ApiHelper listHelper;

    public AlbumFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums_by_art, container, false);
        // A className of "" opens the album at that adapter position, and "all" opens every song
        // of the artist and ignores the position; any other value starts SongByCatActivity with no
        // extras.
        listHelper = new ApiHelper(getActivity(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String className) {
                Intent in = new Intent(getActivity(), SongByCatActivity.class);
                switch (className) {
                    case "":
                        in.putExtra("type", getString(R.string.albums));
                        in.putExtra("id", adapter.getItem(position).getId());
                        in.putExtra("name", adapter.getItem(position).getName());
                        break;
                    case "all":
                        in.putExtra("type", getString(R.string.artist));
                        in.putExtra("id", artist.getId());
                        in.putExtra("name", artist.getName());
                        break;
                }
                startActivity(in);
            }
        });
        albums = new ArrayList<>();
        // Read before the views are set up because the header text, the "all" branch and every
        // request use it.
        artist = (Artist) getArguments().getSerializable("item");

        // Initializing Views
        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        artistName = view.findViewById(R.id.tv_artist);
        allSongsButton = view.findViewById(R.id.ll_artist_all_songs);
        albumList = view.findViewById(R.id.rv_albums);

        // Initialize Grid Layout Manager
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Header positions take every column of the grid; every other item takes
                // one cell of the two-column grid.
                return (adapter.isHeader(i)? layoutManager.getSpanCount() : 1);
            }
        });
        // Nested scrolling is turned off so the grid does not hand its scroll on to an enclosing
        // scrolling parent.
        albumList.setNestedScrollingEnabled(false);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Declares that content changes do not change the RecyclerView's own size, so updates need
        // not trigger a full relayout.
        albumList.setHasFixedSize(true);

        artistName.setText(artist.getName());

        allSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 is only a placeholder: the "all" branch of the listener above reads
                // artist, not an adapter item.
                listHelper.openItem(0, "all");
            }
        });

        // Items tap listener
        albumList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // The empty className selects the album branch of the listener, which looks the
                // position up in adapter.
                listHelper.openItem(position, "");
            }
        }));

        // Listener for load more on scroll down
        albumList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // EndlessScrollListener's own current_page is not used; the page field decides
                // what is requested.
                if (!noResults && !loading) {
                    // loading is set at once, before the deferred run, so further scroll events in
                    // between are ignored; the zero-delay post then starts the request on a later
                    // turn of the main thread's message queue instead of inside the scroll
                    // callback.
                    loading = true;
                    // Load More - Send new request
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before loadAlbums so that updateAdapter merges the returning
                            // page into the existing adapter.
                            reloading = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // The first page loads with reloading still false, so its result creates the adapter.
        loadAlbums();
        setHasOptionsMenu(true);
        return view;
    }

    // Function that loads albums
    private void loadAlbums() {
        // Offline, no task starts: the error text is set, refreshView shows the internet layout
        // only when no albums are loaded yet, and loading is cleared so a later scroll can try
        // again.
        if(listHelper.isNetworkAvailable()) {
            // The request body captures page now, which is why page is incremented only after
            // items arrive in onResult.
            AlbumSearchTask task = new AlbumSearchTask(new AlbumSearchListener() {
                @Override
                public void onResult(String result, String success, String status, ArrayList<Album> items) {
                    // When getActivity() is null the result is dropped, and loading is not reset.
                    if (getActivity() != null) {
                        if (result.equals("1")) {
                            // A success of "-1" shows an unauthorised-access error with the
                            // server's status text and leaves the list, page and noResults as they
                            // were.
                            if (success.equals("-1")) {
                                listHelper.showError(getString(R.string.error_unauth_access), status);
                            } else {
                                // Example: page 1 returns 20 albums, so page becomes 2 and the
                                // list holds 20; the next scroll asks for page 2.
                                if (items.size() != 0) {
                                    page++;
                                    albums.addAll(items);
                                    updateAdapter();
                                } else {
                                    // An empty page ends scroll paging; on the first page
                                    // refreshView shows the no-albums layout, while later it only
                                    // calls removeLoadMore and keeps the grid.
                                    noResults = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    // When the very first page is empty no adapter exists yet, and
                                    // the catch absorbs the exception from calling it.
                                    try {
                                        adapter.removeLoadMore();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    refreshView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            refreshView();
                        }
                        // Every outcome with a live activity ends here, including "-1", so the
                        // spinner hides and the next scroll may load.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // Only the first load, with nothing listed yet, shows the full-screen progress
                    // bar; later pages keep the grid visible.
                    if(albums.size() == 0) {
                        albums.clear();
                        emptyContainer.setVisibility(View.GONE);
                        albumList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, listHelper.buildRequest("artist_album_list", page, "", artist.getId(), "", "", "", "", "", "",
                    "", "", "", "", "", "", "", null));
            task.execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshView();
            loading = false;
        }
    }

    // Function to update the albums adapter
    private void updateAdapter() {
        // The first load or a retry before any scroll builds a new AlbumAdapter and shows the
        // grid; once reloading is set, later pages only notify, which needs an adapter created by
        // an earlier load.
        if(!reloading) {
            adapter = new AlbumAdapter(getActivity(), albums, true);
            albumList.setAdapter(adapter);
            refreshView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // Function to refresh the view
    public void refreshView() {
        // With albums loaded the grid stays visible and no error layout appears, even after a
        // later page fails.
        if(albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // The container is emptied first so repeated calls leave only one error layout in it.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView;
            // errorMessage must hold one of these three resource texts before this branch runs, as
            // the layout is chosen by string comparison.
            if(errorMessage.equals(getString(R.string.err_no_albums_found)))
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            else if(errorMessage.equals(getString(R.string.err_internet_not_conn)))
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            else if(errorMessage.equals(getString(R.string.err_server)))
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            else
                errorView = null;
            // Each of the three layouts has to contain tv_empty_msg and the three buttons looked
            // up below.
            TextView emptyText = errorView.findViewById(R.id.tv_empty_msg);
            emptyText.setText(errorMessage);
            errorView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry asks again for the current page; reloading is unchanged, so after a
                    // first-load failure the result still creates the adapter.
                    loadAlbums();
                }
            });
            errorView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(in);
                }
            });
            errorView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(in);
                }
            });
            emptyContainer.addView(errorView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, so the search action is the only one
        // added here.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to SearchView's default handling; only a submitted
            // query acts.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Spaces are encoded as %20 and the query is left in AppState.searchQuery rather than
            // passed to the new fragment.
            AppState.searchQuery = s.replace(" ", "%20");
            Fragment myFragment = new AlbumsFragment3();
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The fragment now in R.id.fragment is hidden, not replaced, and popping this
            // back-stack entry reverses the add and the hide.
            transaction.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
            transaction.add(R.id.fragment, myFragment, getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();
            return true;
        }
    };
}
