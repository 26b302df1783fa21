/*
 * Shows a paged three-column grid of artists fetched from the server. It loads the next page when
 * the grid is scrolled near its end and opens an album screen when an artist is tapped.
 * loadArtists requests the current page, and its listener appends results to items, advances page
 * and either builds or notifies the adapter through refreshList. The fields page, endReached,
 * loading and reloading are shared by the scroll listener, the load callbacks and refreshList, so
 * that one request runs at a time and paging stops after an empty page. Whenever items is empty,
 * showEmptyState replaces the grid with an error layout offering retry and offline shortcuts.
 */
package app.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ArtistAdapter;
import app.ui.listener.ArtistLoadListener;
import app.ui.listener.ArtistClickListener;
import app.ui.model.Artist;
import app.network.ArtistLoadTask;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.MainActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.R;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.EndlessScrollListener;
import com.dorritix.utils.ItemClickTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class ArtistFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArtistAdapter adapter;
    private ArrayList<Artist> items;
    private ApiHelper musicHelper;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private GridLayoutManager layoutManager;
    /**
     * Holds one of three string resources; showEmptyState matches on it to pick the error layout,
     * so it has to be set before that method runs with items empty.
     */
    private String errorMessage;
    /**
     * Next page number to request; it starts at 1 and rises only after a non-empty result, so a
     * failed or unauthorized load asks for the same page again.
     */
    private int page = 1;
    /**
     * loading blocks a second scroll load until a result or the no-network branch clears it;
     * reloading switches refreshList from creating the adapter to notifying it; endReached, set by
     * an empty page, stops scroll loads.
     */
    private Boolean endReached = false, reloading = false, loading = false;

    // Search Setup
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to SearchView's default handling; nothing is
            // filtered while typing.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only spaces are encoded, so "new wave" becomes "new%20wave"; the result is kept in
            // the static AppState.searchQuery, which outlives this fragment.
            AppState.searchQuery = query.replace(" ", "%20");
            Fragment fragment = new ArtistSearchFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The screen on top of R.id.fragment, this one, is hidden.
            fragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
            // The search screen is added into the same container rather than replacing this one,
            // so this fragment and its hidden view stay in memory beneath it.
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search_artist));
            // Because the hide is in a back stack transaction, pressing Back reverses it and
            // shows the previous fragment again.
            fragmentTransaction.addToBackStack(getString(R.string.search_artist));
            fragmentTransaction.commit();
            // Returning true marks the submit as handled, so SearchView does not run its own
            // default action.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);

        // Initialize Classes
        musicHelper = new ApiHelper(getContext(), new ArtistClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                // Opening an artist uses the same hide, add and back-stack pattern as search, so
                // Back returns to this grid as it was.
                Fragment fragment = new AlbumFragment();
                Bundle arguments = new Bundle();
                // pos is taken as an index into items.
                arguments.putSerializable("item", items.get(pos));
                fragment.setArguments(arguments);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.hide(getFragmentManager().findFragmentById(R.id.fragment));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.albums));
                fragmentTransaction.addToBackStack(getString(R.string.albums));
                // After the commit the toolbar title switches to the albums label; the cast there
                // requires the host activity to be a MainActivity, otherwise it throws
                // ClassCastException.
                fragmentTransaction.commit();

                // Set title in toolbar
                ((MainActivity) getContext()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        items = new ArrayList<>();
        // Reset here as well as in the field initializers because onCreateView can run again on
        // the same instance, and items is rebuilt empty then, so paging restarts from page 1.
        page = 1;
        endReached = false;
        reloading = false;
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cat);
        // Three columns, and the span lookup lets header positions fill a whole row: with span
        // count 3 a header takes 3 cells and each artist takes 1, so artists sit three to a row.
        layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1; // 1 is the span of the rest of the items
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells RecyclerView that its own bounds do not depend on adapter contents, so
        // appending pages need not re-measure the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        // Click Event
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(getContext(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int clickedPosition) {
                // Grid taps go to musicHelper.openItem with an empty type; the ApiHelper built
                // above holds the click listener that opens the album screen.
                musicHelper.openItem(clickedPosition, "");
            }
        }));

        // Load more on scroll
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // onLoadMore can fire repeatedly while scrolling; setting loading first means only
                // one load is scheduled until the result path clears the flag.
                if (!endReached && !loading) {
                    loading = true;
                    // A zero delay still defers the load to a later pass of the main-thread
                    // looper, so it runs after this scroll callback has returned rather than
                    // inside it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // From here on, refreshList only notifies the adapter that the first
                            // page created.
                            reloading = true;
                            loadArtists();
                        }
                    }, 0);
                }
            }
        });

        // The initial load runs with reloading false, so its result creates and binds the adapter.
        loadArtists();

        setHasOptionsMenu(true); // set true here

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that the activity or other fragments added, so the toolbar
        // shows only this screen's search action.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // Collapse-action-view lets the search field expand from its icon and collapse back into
        // it.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        ((SearchView) (menu.findItem(R.id.menu_search).getActionView())).setOnQueryTextListener(searchListener);
    }

    // Load Artists
    private void loadArtists() {
        if (musicHelper.isNetworkAvailable()) {
            // The request and the execute argument both use page as it stands now, before onResult
            // increments it.
            new ArtistLoadTask(new ArtistLoadListener() {
                @Override
                public void onStart() {
                    // The spinner appears and the list and empty view are hidden only for a first
                    // load; later pages load while the existing grid stays visible.
                    if (items.size() == 0) {
                        items.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String resultCode, String successCode, String message, ArrayList<Artist> artistArrayList) {
                    // A result can arrive after the fragment is detached, and getString would then
                    // throw, so the whole result is skipped.
                    if (getContext() != null) {
                        // resultCode "1" is the success path; any other code is treated as a
                        // server error.
                        if (resultCode.equals("1")) {
                            // successCode "-1" shows the unauthorized message and leaves items,
                            // page and endReached unchanged.
                            if (successCode.equals("-1")) {
                                musicHelper.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                if (artistArrayList.size() != 0) {
                                    // Example: page 1 returns 20 artists, page becomes 2, items
                                    // grows to 20, and the next scroll load asks for page 2.
                                    ++page;
                                    items.addAll(artistArrayList);
                                    refreshList();
                                } else {
                                    // After earlier pages items is still non-empty, so
                                    // showEmptyState keeps the grid visible and no error layout
                                    // appears; only an empty first page shows the no-data layout.
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs on every branch inside the context check, the unauthorized one
                        // included, so the spinner hides and scroll loads are unblocked.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, musicHelper.buildRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            // No task is started without a network, so loading is cleared here because no result
            // will arrive to clear it.
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    private void refreshList() {
        // The first result creates an adapter over items and binds it; a scroll load only calls
        // notifyDataSetChanged on the adapter already bound.
        if (!reloading) {
            adapter = new ArtistAdapter(getContext(), items);
            recyclerView.setAdapter(adapter);
            // Reached with items non-empty, so this only reveals the grid and hides the empty
            // container.
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // Empty State Display
    public void showEmptyState() {
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed first, so repeated failures do not stack layouts in the
            // container.
            emptyContainer.removeAllViews();

            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout is chosen by comparing errorMessage with the resource strings that
            // loadArtists assigns; each of the three layouts has to provide tv_empty_msg and the
            // three buttons wired below.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tvMsg = (TextView) emptyView.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(errorMessage);

            // Retry Button
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry requests the same page again, since page advances only on a non-empty
                    // result.
                    loadArtists();
                }
            });

            // Go to Downloads
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            // Go to your music lib
            emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(emptyView);
        }
    }

}
