/*
 * Shows server playlists in a two-column grid that pages in more results as the user scrolls, with
 * a search box that filters the loaded list. Each fetch goes through loadPlaylists, whose callback
 * appends a page to the shared items list and advances the page counter. Once items is non-empty,
 * showPlaylists and updateEmptyState decide between the grid and an error panel. The loading flag
 * switches later fetches from building a new adapter to refreshing the existing one, and
 * reachedEnd stops further fetches.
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.R;
import com.dorritix.android.SongByServerPlaylistActivity;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.EndlessScrollListener;
import com.dorritix.utils.ItemClickTouchListener;

import app.music.adapter.PlaylistAdapter2;
import app.network.PlaylistFetchTask;
import app.ui.listener.ArtistClickListener;
import app.music.interfaces.PlaylistCallback;
import app.music.item.Playlist2;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class PlaylistsFragment extends Fragment {

    private ApiHelper helper;
    /**
     * Page number sent with the next request; it starts at 1 and is advanced only when a response
     * returns at least one playlist.
     */
    private int page = 1;
    private GridLayoutManager layoutManager;
    /**
     * Every playlist loaded so far, across all pages; the adapter is built over this same list, so
     * appending to it and notifying updates the grid.
     */
    private ArrayList<Playlist2> items;
    private FrameLayout emptyContainer;
    /**
     * Holds one of three error strings; updateEmptyState compares against these strings to choose
     * which error layout to inflate.
     */
    private String errorMessage;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private PlaylistAdapter2 adapter;
    /**
     * loading is set only by the scroll listener, so it is false for the first fetch and true for
     * scroll-triggered ones; reachedEnd is set once the server returns an empty page.
     */
    private Boolean loading = false, reachedEnd = false;
    private SearchView searchView;

    /**
     * Without a network connection no request is made and the internet error panel is shown at
     * once.
     */
    private void loadPlaylists() {
        if (helper.isNetworkAvailable()) {
            new PlaylistFetchTask(new PlaylistCallback() {
                @Override
                public void onStart() {
                    // The full-screen spinner appears only when nothing has been loaded yet, so
                    // later page loads leave the grid visible.
                    if (items.size() == 0) {
                        items.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String responseStatus, String error,
                              String message, ArrayList<Playlist2> items) {
                    // Results are used only while getActivity() is non-null; else the response is
                    // dropped.
                    if (getActivity() != null) {
                        // A status of "1" counts as success; any other status shows the server
                        // error panel.
                        if (responseStatus.equals("1")) {
                            if (error.equals("-1")) {
                                helper.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                // The items parameter here shadows the field. The field is reached
                                // as PlaylistsFragment.this.items, so a page of 20 results grows
                                // the shared list and moves page from 1 to 2 for the next request.
                                if (items.size() != 0) {
                                    page = page + 1;
                                    PlaylistsFragment.this.items.addAll(items);
                                    showPlaylists();
                                } else {
                                    // An empty page marks the end of the list, so onLoadMore stops
                                    // fetching and only hides the footer.
                                    reachedEnd = true;
                                    errorMessage = getString(R.string.err_no_playlist_found);
									// On an empty first page no adapter has been created yet, so
									// hideFooter can fail here; the exception is caught so the
									// empty-state panel is still shown.
									try{
										adapter.hideFooter();
									}catch (Exception e){
										e.printStackTrace();
									}
                                    updateEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        // The spinner is hidden after every response handled while attached,
                        // including error responses.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, helper.buildRequest("playlist", page, "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    private void showPlaylists() {
        // The first fetch creates the adapter and attaches it. After a scroll-triggered fetch has
        // set loading, the same adapter is notified instead, which keeps the scroll position.
        if (!loading) {
            adapter = new PlaylistAdapter2(getActivity(), items);
            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The grid is shown only when items has entries; otherwise errorMessage must already be set,
     * because it is compared below.
     */
    public void updateEmptyState() {
        if (items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // The container is emptied first, so repeated failures show one error panel rather
            // than stacking several.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry goes through the normal fetch path with the current page value.
                    loadPlaylists();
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first leaves only the search item from this fragment's menu resource.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering runs only after the adapter exists and while the search view is expanded,
            // so query changes during collapse are ignored.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves handling of submit to the SearchView itself; filtering
            // already happens as the text changes.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // The listener given to ApiHelper opens the playlist detail screen with the adapter item
        // at the clicked position.
        helper = new ApiHelper(getActivity(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                intent.putExtra("type", getString(R.string.playlist));
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });
        items = new ArrayList<>();
        emptyContainer = view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_albums);
        recyclerView = view.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(),2);
        // Footer rows take the full row width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, a footer row takes both columns while each playlist
                // takes one, giving two playlists per row.
                return adapter.isFooter(position)?layoutManager.getSpanCount():1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(getActivity(),
                new ItemClickTouchListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Item taps are handed to ApiHelper with the tapped position and an empty
                        // type string.
                        helper.openItem(position,"");
                    }
                }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItems) {
                if (reachedEnd) {
                    adapter.hideFooter();
                } else {
                    // The fetch is posted to the Handler rather than run inside the scroll
                    // callback, so it starts only after the current scroll event returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = true;
                            loadPlaylists();
                        }
                    }, 0);
                }
            }
        });
        // The first fetch starts while the view is created, before this method returns the view.
        loadPlaylists();
        setHasOptionsMenu(true);
        return view;
    }

}
