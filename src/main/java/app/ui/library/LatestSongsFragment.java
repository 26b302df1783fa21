/*
 * Requests pages with the "get_favourite_post" action for the current user and shows them in one
 * growing list, with play on tap and a search filter. onCreateView resets the paging state and
 * calls loadSongs; after that, EndlessScrollListener triggers further calls. Each SongFetchTask
 * result comes back through onResult. On success it appends to songs, advances page and calls
 * showSongs; otherwise it marks the end or sets an error message and calls updateEmptyView. The
 * fields songs, page, loading, endReached and appendingPages carry state between these calls. When
 * this list is the one playing, each appended page also replaces the global play queue and posts a
 * Playlist event.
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
import com.dorritix.android.DownloadActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.PlayerService;
import com.dorritix.android.R;

import app.ui.adapter.LatestSongsAdapter;
import app.ui.listener.ArtistClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.listener.SongFetchCallback;
import app.ui.model.Album;
import app.ui.model.Playlist;
import app.ui.model.Song;
import app.network.SongFetchTask;

import com.dorritix.utils.AppState;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.BusProvider;
import com.dorritix.utils.EndlessScrollListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pages through the user's favourite songs from the server, appendingPages each page to one list.
 * Native ads are loaded once at least 10 songs are shown.
 */
public class LatestSongsFragment extends Fragment {

    /**
     * The single list behind the adapter; pages are only appended, never replaced.
     */
    private ArrayList<Song> songs;
    private LatestSongsAdapter onlineAdapter;
    /**
     * Compared with AppState.currentCategory to decide whether taps and new pages touch the global
     * queue.
     */
    private String category = "fav";
    private String emptyMessage;
    private ApiHelper playbackHelper;
    private RecyclerView latestList;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    private NativeAdsManager adsManager;
    private CircularProgressBar progressBar;

    /**
     * Page sent in the next request. It starts at 1 and advances only after a non-empty page.
     */
    private int page = 1;
    /**
     * Set by an empty page. It blocks scroll loads only; the retry button ignores it.
     */
    private Boolean endReached = false;
    /**
     * False only for a view's first load. Once a scroll load sets it, it stays true, and showSongs
     * refreshes the existing adapter instead of building a new one.
     */
    private Boolean appendingPages = false;
    /**
     * Blocks overlapping scroll loads. It is cleared when there is no network, and inside onResult
     * only when getActivity() is not null.
     */
    private Boolean loading = false;

    /**
     * Filters only while the search field is expanded. Returning false on submit leaves the submit
     * to SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            if (onlineAdapter != null && !searchView.isIconified()) {
                onlineAdapter.getFilter().filter(query);
                onlineAdapter.notifyDataSetChanged();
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
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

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

        songs = new ArrayList<>();
        // The same fragment instance can build its view again, so paging state is reset here and
        // not only by the field initialisers.
        page = 1;
        endReached = false;
        appendingPages = false;
        progressBar = v.findViewById(R.id.pb_latest);
        latestList = v.findViewById(R.id.rv_latest);

        LinearLayoutManager songListLayoutManager = new LinearLayoutManager(getActivity());
        latestList.setLayoutManager(songListLayoutManager);
        latestList.setItemAnimator(new DefaultItemAnimator());
        latestList.setHasFixedSize(true);
        latestList.setNestedScrollingEnabled(false);

        emptyContainer = v.findViewById(R.id.fl_empty);
        latestList.addOnScrollListener(new EndlessScrollListener(songListLayoutManager) {
            // The listener's own page argument is ignored; the request uses this fragment's page
            // field.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Fetch the next page unless the end was reached or a request is still running
                if (!endReached && !loading) {
                    // loading is set before posting, so scroll events that arrive before the
                    // posted load runs are dropped.
                    loading = true;
                    // A zero delay still posts to the main thread's queue, so the load runs after
                    // the current scroll callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appendingPages = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        loadSongs();
        return v;
    }

    /**
     * Builds the request from the current page and the user id, then runs it as a SongFetchTask.
     */
    private void loadSongs() {
        if (playbackHelper.isNetworkAvailable()) {
            SongFetchTask songFetchTask = new SongFetchTask(new SongFetchCallback() {
                @Override
                public void onStart() {
                    // The spinner and hidden views appear only for a load into an empty list;
                    // later pages load without hiding the list.
                    if (songs.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        latestList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResult(String responseCode, String authResponse, String authMessage, ArrayList<Song> newSongs) {
                    if (getActivity() != null) {
                        // Only response "1" is handled as success. Within it, auth response "-1"
                        // shows an error dialog, and no songs are added or page advanced.
                        if (responseCode.equals("1")) {
                            if (authResponse.equals("-1")) {
                                playbackHelper.showError(getString(R.string.error_unauth_access), authMessage);
                            } else if (newSongs.size() != 0) {
                                songs.addAll(newSongs);
                                // This resync happens only for scroll loads while this category is
                                // the one playing. The whole list is copied, so the queue grows
                                // with each page. A failure to post is printed and ignored.
                                if (appendingPages && AppState.currentCategory.equals(category)) {
                                    AppState.playQueue.clear();
                                    AppState.playQueue.addAll(songs);
                                    try {
                                        BusProvider.getInstance().post(new Playlist("", "", null));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // For example, after page 1 returns songs, page becomes 2, and the
                                // next scroll load requests page 2.
                                page++;
                                showSongs();
                            } else {
                                // If songs already holds earlier pages, updateEmptyView keeps the
                                // list visible. The no-songs view shows only when nothing has
                                // loaded.
                                endReached = true;
                                emptyMessage = getString(R.string.err_no_songs_found);
                                updateEmptyView();
                            }
                        } else {
                            // endReached is left unchanged here, so a later scroll or the retry
                            // button asks for the same page again.
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }
            }, playbackHelper.buildRequest("get_favourite_post", page, "", "", "", "song", "", "", "", "", "", "", "", "", "", AppState.user.getId(), "", null));

            songFetchTask.execute();
        }
        else {
            // Without a network no request is made, page stays as it was and loading is cleared.
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
            loading = false;
        }
    }

    /**
     * showSongs calls this only when it builds the adapter, so ads load at most once per adapter.
     * Nothing loads unless the first page brought at least 10 songs. Both branches ask for 5 ads,
     * and load errors are ignored.
     */
    private void loadAds() {
        if (AppState.isNativeAdEnabled && songs.size() >= 10) {
            if (AppState.nativeAdType.equals("admob")) {
                com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(getActivity(), AppState.nativeAdId);
                builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd ad) {
                        try {
                            // The ad arrives by callback, and any exception from the adapter is
                            // printed and dropped.
                            onlineAdapter.addNativeAd(ad);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) { }
                });
                builder.build().loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 5);
            } else {
                adsManager = new NativeAdsManager(getActivity(), AppState.nativeAdId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        // The adapter receives the manager only after its ads have loaded.
                        onlineAdapter.setNativeAdsManager(adsManager);
                    }

                    @Override
                    public void onAdError(AdError adError) { }
                });

                adsManager.loadAds();
            }
        }
    }

    /**
     * On the first load the adapter is built and ads are requested. For later pages the existing
     * adapter is notified, since songs was appended in place.
     */
    private void showSongs() {
        if (!appendingPages) {
            onlineAdapter = new LatestSongsAdapter(getActivity(), songs, new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Marks playback as online, unlike the downloads list, before the queue check.
                    AppState.isOnlinePlay = true;
                    // The queue is rebuilt only when switching from another category; later pages
                    // reach it through the resync in onResult.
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
            }, "online");

            latestList.setAdapter(onlineAdapter);
            updateEmptyView();
            loadAds();
        }
        else {
            onlineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * With songs present the list is shown. Otherwise the error layout is picked by comparing
     * emptyMessage with the three error string resources.
     */
    public void updateEmptyView() {
        if (songs.size() > 0) {
            latestList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
        else {
            latestList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();

            // The container is emptied first so repeated calls do not stack error views.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View errorView = null;
            if (emptyMessage.equals(getString(R.string.err_no_songs_found))) {
                errorView = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
                errorView = inflater.inflate(R.layout.layout_err_internet, null);
            }
            else if (emptyMessage.equals(getString(R.string.err_server))) {
                errorView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tvMsg = errorView.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(emptyMessage);

            // Retry calls loadSongs with the current page and appendingPages unchanged.
            errorView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });

            // Opens the downloads screen from the empty state.
            errorView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(i);
                }
            });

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
     * Runs on the main thread. Any exception from the refresh is printed and dropped, and the
     * sticky event is removed so it is not received again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album album) {
        try {
            onlineAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        BusProvider.getInstance().removeStickyEvent(album);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before inflating the search menu, then passes it on to the superclass.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        androidx.core.view.MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
