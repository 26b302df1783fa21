/*
 * Shows a paged three-column grid of song categories, filters it in place from the toolbar search
 * field, and opens a song list for a tapped category. loadCategories requests the current page,
 * and its listener appends results to items, advances page and builds or notifies the adapter
 * through refreshList. After an empty page sets endReached, scrolling only asks the adapter to
 * hide its loading row. The fields loading, reloading, page and endReached are shared between the
 * scroll listener, the load callbacks and refreshList. When items is empty, showEmptyState
 * replaces the grid with an error layout offering retry, downloads and offline music.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.CategoryAdapter;
import app.ui.listener.CategoryLoadListener;
import app.ui.listener.ArtistClickListener;
import app.ui.model.Category;
import app.network.CategoryLoadTask;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.R;
import com.dorritix.android.SongByCatActivity;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.EndlessScrollListener;
import com.dorritix.utils.ItemClickTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private ArrayList<Category> items;
    private ApiHelper musicHelper;
    private CircularProgressBar progressBar;
    /**
     * Assigned in onCreateOptionsMenu, where searchListener is also attached, so this field is
     * already set whenever that attached listener runs.
     */
    private SearchView searchView;
    private FrameLayout emptyContainer;
    private GridLayoutManager layoutManager;
    private String errorMessage;
    /**
     * loading is set when a scroll load is scheduled and cleared when a result arrives. endReached
     * becomes true after an empty page and then blocks further scroll loads.
     */
    private Boolean endReached = false;
    /**
     * Next page number to request; it rises only after a non-empty page, so failures retry the
     * same number.
     */
    private int page = 1;
    private Boolean loading = false;
    /**
     * Stays false until the first scroll load; it tells refreshList whether to build the adapter
     * or only notify it.
     */
    private Boolean reloading = false;

    // Search Setup
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // adapter is null until the first page arrives, and filtering applies only while the
            // search field is expanded; otherwise the typed text is ignored.
            if (adapter != null && !searchView.isIconified()) {
                // Typing narrows what the adapter shows through its Filter; nothing new is
                // requested from the server.
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
                return true;
            }
            // Both paths return true, so SearchView never applies its own handling to text
            // changes.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submits to SearchView's default action, since filtering
            // already happens while typing.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);

        // Initialize Classes
        musicHelper = new ApiHelper(getContext(), new ArtistClickListener() {
            @Override
            public void onItemClick(int pos, String type) {
                // Opens the category's songs in a separate activity, passing the categories label
                // as type along with the id and name read through adapter.getItem(pos) rather than
                // from items.
                Intent intent = new Intent(getContext(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id", adapter.getItem(pos).getId());
                intent.putExtra("name", adapter.getItem(pos).getName());
                startActivity(intent);
            }
        });

        // Only items is rebuilt here; page, endReached, loading and reloading keep whatever values
        // this instance already holds.
        items = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cat);
        // Header positions reported by the adapter span all 3 columns, and every other cell takes
        // one, which gives three categories per row.
        layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1; // 1 is the span of the rest of the items
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Click Event
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(getContext(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int clickedPosition) {
                // Grid taps go to musicHelper.openItem with an empty type; the ApiHelper built
                // above holds the listener that starts the song list activity.
                musicHelper.openItem(clickedPosition, "");
            }
        }));

        // Load more on scroll
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // Once an empty page has set endReached, scroll events only hide the adapter's
                // loading row.
                if (!endReached) {
                    if (!loading) {
                        // Setting loading before posting means only one load is scheduled until
                        // its result clears the flag.
                        loading = true;
                        // A zero delay still defers the load to a later pass of the main-thread
                        // looper, so it runs after this scroll callback returns.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // From now on, refreshList only notifies the adapter that the
                                // first page created.
                                reloading = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    adapter.hideLoading();
                }
            }
        });

        // The initial load runs with reloading false, so its result builds and binds the adapter.
        loadCategories();

        setHasOptionsMenu(true); // set true here

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops menu items that others added, leaving only the search action for this
        // screen.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The SearchView is kept so that onQueryTextChange can check whether it is expanded.
        searchView = (SearchView) (menu.findItem(R.id.menu_search).getActionView());
        searchView.setOnQueryTextListener(searchListener);
    }

    // Load Categories
    private void loadCategories() {
        if (musicHelper.isNetworkAvailable()) {
            // page is read both into the request and as the task argument, before onResult
            // increments it.
            new CategoryLoadTask(new CategoryLoadListener() {
                @Override
                public void onStart() {
                    // Only a first load hides the grid and empty view and shows the spinner; later
                    // pages load under the visible grid.
                    if (items.size() == 0) {
                        items.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String resultCode, String successCode, String message, ArrayList<Category> categoryArrayList) {
                    // A result for a detached fragment is skipped, since getString would throw
                    // without a context.
                    if (getContext() != null) {
                        if (resultCode.equals("1")) {
                            // successCode "-1" means unauthorized: the error goes through
                            // musicHelper.showError, and items, page and endReached stay as they
                            // were.
                            if (successCode.equals("-1")) {
                                musicHelper.showError(getString(R.string.error_unauth_access), message);
                            } else {
                                if (categoryArrayList.size() != 0) {
                                    // Example: after two pages of 30 categories, page is 3 and
                                    // items holds 60, so the next scroll load requests page 3.
                                    ++page;
                                    items.addAll(categoryArrayList);
                                    refreshList();
                                } else {
                                    // endReached stays set from here on, which ends scroll loading
                                    // for this view.
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    // If earlier pages loaded, items is non-empty and this only
                                    // keeps the grid visible; an empty first page shows the
                                    // no-data layout.
                                    showEmptyState();
                                }
                            }
                        } else {
                            // Any resultCode other than "1" is treated as a server error.
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Reached on every branch inside the context check, so the spinner hides
                        // and scroll loads are unblocked even after an unauthorized reply.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, musicHelper.buildRequest("cat_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // No task is started here, so loading is cleared now instead of in onResult.
            loading = false;
        }
    }

    private void refreshList() {
        // The first result creates the adapter and binds it; showEmptyState then only reveals the
        // grid, because items is non-empty.
        if (!reloading) {
            adapter = new CategoryAdapter(getContext(), items);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        } else {
            // Later pages only notify, so the adapter bound for the first page stays in place.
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
            // Clearing first keeps repeated failures from stacking error layouts.
            emptyContainer.removeAllViews();

            View emptyView = null;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // errorMessage has to equal one of these three resource strings, and each chosen
            // layout must contain tv_empty_msg and the three buttons wired below.
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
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
                    // Retry asks for the same page number again.
                    loadCategories();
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
