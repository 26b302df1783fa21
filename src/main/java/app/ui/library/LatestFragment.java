/*
 * Shows the server's latest songs in a vertical list, with endless scrolling, a search filter and
 * native ads. loadSongs builds a request for the current page and runs SongFetchTask. Its callback
 * appends the results to songs, advances page, and either builds the adapter on the first result
 * or refreshes it on later pages. The scroll listener sets loadingMore and reloading before each
 * further fetch, and endReached stops paging after an empty page. Tapping a song can make this
 * list the shared play queue in AppState, and a sticky Album event on the bus refreshes the rows.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.dorritix.android.DownloadActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.PlayerService;
import com.dorritix.android.R;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.BusProvider;
import com.dorritix.utils.EndlessScrollListener;

import app.ui.adapter.LatestSongsAdapter;
import app.ui.listener.ArtistClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.SongFetchCallback;
import app.ui.model.Album;
import app.ui.model.Playlist;
import app.ui.model.Song;
import app.network.SongFetchTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {
    private SearchView searchView;
    private LatestSongsAdapter latestAdapter;
    /**
     * Category tag compared with AppState.currentCategory to decide whether the shared play queue
     * already holds this list.
     */
    private String category = "lat";

    private ArrayList<Song> songs;
    private RecyclerView latestList;
    private String errorMessage;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    /**
     * endReached is set when a page comes back empty, and it blocks any further page requests.
     * reloading is set before each scroll-triggered fetch and makes setupAdapter notify the
     * existing adapter instead of creating a new one.
     */
    private Boolean endReached = false, reloading = false;
    /**
     * Set while a scroll-triggered fetch is pending and cleared when its result arrives or when
     * there is no network, so only one page loads at a time.
     */
    private Boolean loadingMore = false;
    private NativeAdsManager adsManager;
    private ApiHelper songHelper;
    /**
     * Next page number to request. It starts at 1 and increments only after a non-empty page.
     */
    private int page = 1;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (latestAdapter != null && !searchView.isIconified()) {
                latestAdapter.getFilter().filter(query);
                latestAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    public LatestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        // Listener that ApiHelper.openItem calls back. It sends a play action to PlayerService
        // rather than opening a screen, and it does not use the position or title.
        songHelper = new ApiHelper(getActivity(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String title) {
                Intent startIntent = new Intent(getActivity(), PlayerService.class);
                startIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(startIntent);
            }
        });

        songs = new ArrayList<>();
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_latest);
        latestList = (RecyclerView) rootView.findViewById(R.id.rv_latest);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        latestList.setLayoutManager(linearLayoutManager);
        latestList.setItemAnimator(new DefaultItemAnimator());
        latestList.setHasFixedSize(true);
        latestList.setNestedScrollingEnabled(false);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);

        // The page argument passed to onLoadMore shadows the field; loadSongs reads the fragment's
        // own page field.
        latestList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    if (!loadingMore) {
                        loadingMore = true;
                        // Posting, even with zero delay, runs the fetch after the current scroll
                        // callback returns rather than inside it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reloading = true;
                                loadSongs();
                            }
                        }, 0);
                    }
                }
            }
        });

        // The first fetch runs with reloading false, so its result creates the adapter.
        loadSongs();
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * With no network it shows the internet error and clears loadingMore, so a later scroll can
     * try again. Otherwise it sends a "latest" request for the current page and the current user's
     * id.
     */
    private void loadSongs() {
        if (songHelper.isNetworkAvailable()) {
            okhttp3.RequestBody request = songHelper.buildRequest("latest", page,
                    "", "", "", "", "", "", "", "", "", "", "", "", "",
                    AppState.user.getId(), "", null);

            SongFetchTask fetchTask = new SongFetchTask(new SongFetchCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the content only when nothing is loaded yet, so later
                    // pages load without hiding the list.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        latestList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String status, String successCode, String serverMessage, ArrayList<Song> itemsList) {
                    // A late result touches nothing when getActivity() returns
                    // null; every branch below uses it.
                    if (getActivity() != null) {
                        // A status of "1" means the server answered; any other status is shown as
                        // a server error.
                        if (status.equals("1")) {
                            // "-1" and "-2" mark a rejected request rather than a song list
                            if (successCode.equals("-1") ||
                                    successCode.equals("-2")) {
                                if (successCode.equals("-2")) {
                                    songHelper.showBlockedMessage(serverMessage);
                                } else {
                                    songHelper.showError(getString(R.string.error_unauth_access), serverMessage);
                                }
                            } else {
                                // An empty page ends paging, because endReached blocks further
                                // scroll loads. showEmptyState changes the view only while songs
                                // is still empty, so a list that already has rows stays visible.
                                if (itemsList.size() != 0) {
                                    songs.addAll(itemsList);

                                    // If this list is already the playing category, a
                                    // scroll-loaded page replaces the play queue with the full,
                                    // longer list and posts a Playlist event. The catch lets the
                                    // rest of the result still be applied if posting fails.
                                    if (reloading && (AppState.currentCategory.equals(category))) {
                                        AppState.playQueue.clear();
                                        AppState.playQueue.addAll(songs);
                                        try {
                                            BusProvider.getInstance().post(new Playlist("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Advances only after a non-empty page; for example, once
                                    // pages 1 and 2 have loaded, page is 3 for the next scroll.
                                    page = page + 1;
                                    setupAdapter();
                                } else {
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }

                        // Every branch that reaches here, including the error branches, hides the
                        // spinner and releases the paging guard.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }
            }, request);
            fetchTask.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loadingMore = false;
        }
    }

    /**
     * A fetch with reloading false, such as the first one, builds a new adapter over songs and
     * loads ads. Later pages only notify the adapter, because it already holds the same songs
     * list.
     */
    private void setupAdapter() {
        if (!reloading) {
            latestAdapter = new LatestSongsAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    AppState.isOnlinePlay = true;

                    // Switching to this category copies the current songs into the shared play
                    // queue and sets queueChanged. A tap within the same category keeps the
                    // existing queue and only moves playPosition.
                    if (!AppState.currentCategory.equals(category)) {
                        AppState.playQueue.clear();
                        AppState.playQueue.addAll(songs);
                        AppState.currentCategory = category;
                        AppState.queueChanged = true;
                    }

                    AppState.playPosition = position;
                    songHelper.openItem(position, "");
                }

                @Override
                public void onDataChanged() {}
            }, "online");

            latestList.setAdapter(latestAdapter);
            showEmptyState();
            loadAds();
        } else {
            latestAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only when native ads are enabled and at least 10 songs are loaded; for example, a first
     * page of 8 songs loads no ads. It is called only when an adapter is created, so later pages
     * do not retry.
     */
    private void loadAds() {
        if (AppState.isNativeAdEnabled && songs.size() >= 10) {
            // A nativeAdType of "admob" uses the Google Mobile Ads AdLoader, and any other value
            // uses NativeAdsManager.
            if (AppState.nativeAdType.equals("admob")) {
                AdLoader.Builder builder = new AdLoader.Builder(getActivity(), AppState.nativeAdId);
                builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                        try {
                            // Each loaded ad is passed to the adapter separately, and any
                            // exception from the adapter is caught and only logged.
                            latestAdapter.addNativeAd(nativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                };

                AdLoader adLoader = builder.withAdListener(adListener).build();
                AdRequest adRequest = new AdRequest.Builder().build();
                // Requests up to 5 native ads in one call.
                adLoader.loadAds(adRequest, 5);
            } else {
                // Also asks for 5 ads, and the adapter receives the manager only once onAdsLoaded
                // fires.
                adsManager = new NativeAdsManager(getActivity(), AppState.nativeAdId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        latestAdapter.setNativeAdsManager(adsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) {
                    }
                });

                adsManager.loadAds();
            }

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the bus call in onStop; bus events reach this fragment only between onStart
        // and onStop.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * With sticky delivery, an Album event posted while the fragment was stopped arrives right
     * after register in onStart. Removing it afterwards stops the same event from being delivered
     * again on the next start, and the catch covers an adapter that does not exist yet.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(
            Album event) {
        try {
            latestAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BusProvider.getInstance().removeStickyEvent(event);
    }


    /**
     * With rows present it only shows the list. Otherwise it picks the error layout by matching
     * errorMessage against the no-songs, no-internet and server-error strings, so errorMessage
     * must hold one of those before the call.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            latestList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            latestList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView txtError = (TextView) layout.findViewById(R.id.tv_empty_msg);
            txtError.setText(errorMessage);

            // Retry calls loadSongs again for the same page number.
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });

            layout.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

            layout.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(layout);
        }
    }

}
