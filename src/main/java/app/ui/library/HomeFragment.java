/*
 * Builds the home screen of a music app: onCreateView finds every view, sets up five horizontal
 * lists and a banner pager, wires the error-panel and "all" buttons, and then calls loadHomeData.
 * When the network is up, loadHomeData starts an asynchronous HomeLoadTask, and its listener fills
 * the fragment's own lists from the response and from the local recent-songs store. It then builds
 * one adapter per section and hides sections with no content. Song taps rebuild the shared
 * AppState play queue and position before calling homeHelper.openItem with a screen string, and
 * the ArtistClickListener given to ApiHelper branches on that same string to start playback or
 * open another screen. A toolbar search stores the query in AppState and pushes a search fragment
 * on the back stack.
 */
package app.ui.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.android.BaseActivity;
import com.dorritix.android.DownloadActivity;
import com.dorritix.android.MainActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.PlayerService;
import com.dorritix.android.R;
import com.dorritix.android.SongByCatActivity;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.ItemClickTouchListener;
import com.dorritix.utils.PlaylistRepository;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.ui.adapter.AlbumAdapter2;
import app.ui.adapter.ArtistAdapter2;
import app.ui.adapter.HomeItemAdapter;
import app.ui.adapter.HomePagerAdapter;
import app.ui.listener.ArtistClickListener;
import app.ui.listeners.HomeLoadListener;
import app.ui.listener.ItemClickListener;
import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.BannerItem;
import app.ui.model.Song;
import app.network.HomeLoadTask;

import java.util.ArrayList;

/**
 * Home screen: banner, artists, albums and the latest, trending and
 * recently played song sections.
 */
public class HomeFragment extends Fragment {

    /**
     * Shown only while a load is in flight; the load listener hides it after every response when
     * the activity is present, and the offline branch hides it at once.
     */
    private CircularProgressBar loadingBar;
    /**
     * Container for the error panel inflated in onCreateView; its message text is overwritten with
     * either the offline or the server error before it is shown.
     */
    private FrameLayout emptyLayout;

    // Top banner
    private ArrayList<BannerItem> bannerItems;
    /**
     * Banner pager; its adapter is replaced by a new HomePagerAdapter on each successful load.
     */
    private EnchantedViewPager bannerPager;
    private HomePagerAdapter bannerAdapter;

    /**
     * Created in onCreateView and used for the network check, the request body, openItem dispatch,
     * the blocked-message dialog and banner ads.
     */
    private ApiHelper homeHelper;
    /**
     * Local store that supplies the recently played songs on each successful load.
     */
    private PlaylistRepository recentDatabase;

    // Recently played
    private LinearLayout recentLayout;
    private TextView recentAllText;
    /**
     * Horizontal list for recently played songs, backed by recentItems.
     */
    private RecyclerView recentList;
    private HomeItemAdapter recentAdapter;
    private ArrayList<Song> recentItems;

    // Latest songs
    private LinearLayout latestLayout;
    private TextView latestAllText;
    /**
     * Horizontal list for the latest songs, backed by latestItems.
     */
    private RecyclerView latestList;
    private HomeItemAdapter latestAdapter;
    private ArrayList<Song> latestItems;

    // Trending songs
    private LinearLayout trendingLayout;
    /**
     * Horizontal list for trending songs; songsAllText is its "all" link.
     */
    private RecyclerView songsList;
    private HomeItemAdapter trendingAdapter;
    private ArrayList<Song> trendingItems;
    private TextView songsAllText;

    /**
     * Built in the constructor so it exists before onCreateOptionsMenu attaches it to the toolbar
     * SearchView.
     */
    SearchView.OnQueryTextListener searchListener;
    /**
     * Last song section tapped ("latest", "trend" or "recent"); compared with
     * AppState.currentCategory to decide whether the play queue must be rebuilt. Starts empty.
     */
    private String selectedCategory;

    // Artists
    private LinearLayout artistLayout;
    private TextView artistAllText;
    private RecyclerView artistList;
    private ArtistAdapter2 artistAdapter;
    private ArrayList<Artist> artistItems;

    // Albums
    private LinearLayout albumsLayout;
    private TextView albumsAllText;
    private RecyclerView albumsList;
    private AlbumAdapter2 albumAdapter;
    private ArrayList<Album> albumItems;

    /**
     * Wraps all the sections; hidden while loading and made visible only when the response code is
     * "1".
     */
    private LinearLayout homeLayout;
    /**
     * Assigned on success and on a server error; only the server error value is put on screen
     * here.
     */
    private String errorMessage;
    /**
     * Two ad containers; homeHelper.showBannerAd is called for both after every load response.
     */
    private LinearLayout adLayout;
    private LinearLayout adLayout2;

    public HomeFragment() {
        // getString and getParentFragmentManager inside this listener only run on submit, by which
        // point the fragment is attached, so building it in the constructor is fine.
        searchListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Only spaces are encoded, so "old songs" becomes "old%20songs"; every other
                // character is passed through unchanged.
                AppState.searchQuery = query.replace(" ", "%20");

                SearchFragment nextFragment = new SearchFragment();

                // Use BackStack
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Expects this fragment to have been added under the tag given by the home string,
                // so it is the one hidden under the search screen.
                ft.hide(fm.findFragmentByTag(getString(R.string.home)));
                ft.add(R.id.fragment, nextFragment, getString(R.string.search));
                // Back pops this transaction, which removes the search fragment and shows the
                // hidden home fragment again.
                ft.addToBackStack(getString(R.string.search));
                ft.commit();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves text changes to SearchView's default handling; nothing is
                // searched until the query is submitted.
                return false;
            }
        };
        selectedCategory = "";
    }

    // Show each section only when it has content; recently played needs at least three items.
    private void updateSectionVisibility() {
        // For example, two recent songs keep the row hidden, while three or more show it.
        if (recentItems.size() < 3) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
        }
        if (latestItems.size() == 0) {
            latestLayout.setVisibility(View.GONE);
        } else {
            latestLayout.setVisibility(View.VISIBLE);
        }
        if (trendingItems.size() == 0) {
            trendingLayout.setVisibility(View.GONE);
        } else {
            trendingLayout.setVisibility(View.VISIBLE);
        }
        if (artistItems.size() == 0) {
            artistLayout.setVisibility(View.GONE);
        } else {
            artistLayout.setVisibility(View.VISIBLE);
        }
        if (albumItems.size() == 0) {
            albumsLayout.setVisibility(View.GONE);
        } else {
            albumsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a home request, or shows the offline panel when there is no network. The retry button
     * calls it again.
     */
    private void loadHomeData() {
        // Fetch home items
        if (homeHelper.isNetworkAvailable()) {
            // Runs the whole UI update for the request: onStart before it is sent, and
            // onLoadFinished with the parsed lists and the result code.
            HomeLoadListener homeLoadListener = new HomeLoadListener() {
                @Override
                public void onStart() {
                    // Hiding both panels first means a retry from the error panel does not leave
                    // the old error visible while the spinner runs.
                    emptyLayout.setVisibility(View.GONE);
                    homeLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinished(String resultCode, String message, ArrayList<BannerItem> banner, ArrayList<Album> album,
                                           ArrayList<Artist> artist, ArrayList<Song> latest, ArrayList<Song> trend) {
                    // A null activity means the fragment was detached before the response arrived,
                    // so every view update is skipped. The ad calls below still run.
                    if (getActivity() != null) {
                        // Response code "1" means success and fills the screen. "-2" shows the
                        // server's own message. Any other code shows a generic server error on
                        // the panel with the retry button.
                        if (resultCode.equals("1")) {

                            // Results are appended to the fragment's own lists, and those lists,
                            // not the response lists, are what the adapters and tap handlers below
                            // read.
                            bannerItems.addAll(banner);
                            albumItems.addAll(album);
                            artistItems.addAll(artist);
                            trendingItems.addAll(trend);
                            latestItems.addAll(latest);
                            // Recent songs come from the local store, not from the response, and
                            // are read again on each successful load.
                            recentItems.addAll(recentDatabase.getRecentSongs(true, "15"));

                            // Seed the queue with trending songs when it is empty
                            if (AppState.playQueue.size() == 0 && trend.size() > 0) {
                                AppState.playQueue.addAll(trend);
                                ((BaseActivity)getActivity()).setPlayerSong(AppState.playQueue.get(0), "home");
                            }

                            // Runs after every list is filled, so the size checks see the final
                            // counts.
                            updateSectionVisibility();

                            bannerAdapter = new HomePagerAdapter(getActivity(),bannerItems, homeHelper);
                            bannerPager.setAdapter(bannerAdapter);
                            // With three or more banners the pager opens on index 1; with one or
                            // two it stays on index 0.
                            if(bannerAdapter.getCount()>2) {
                                bannerPager.setCurrentItem(1);
                            }

                            artistAdapter = new ArtistAdapter2(artistItems);
                            artistList.setAdapter(artistAdapter);

                            // Latest-section tap: requires a network, points the queue at
                            // latestItems and plays the tapped index.
                            latestAdapter = new HomeItemAdapter(getActivity(), latestItems, new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    if (homeHelper.isNetworkAvailable()) {
                                        // isOnlinePlay is set on every tap, queueChanged only
                                        // when the queue contents were replaced.
                                        AppState.isOnlinePlay = true;
                                        selectedCategory = "latest";
                                        // Example: the first tap on latest with currentCategory ""
                                        // clears the queue, copies latestItems, sets "latest" and
                                        // raises queueChanged. A second tap in latest skips this
                                        // block and only moves playPosition.
                                        if (!AppState.currentCategory.equals(selectedCategory)) {
                                            AppState.playQueue.clear();
                                            AppState.playQueue.addAll(latestItems);

                                            // Player current category
                                            AppState.currentCategory = selectedCategory;
                                            AppState.queueChanged = true;
                                        }
                                        // The position indexes playQueue directly, which holds
                                        // latestItems in the same order once this category is
                                        // active.
                                        AppState.playPosition = position;
                                        // Passing the songs string makes the ApiHelper listener in
                                        // onCreateView start PlayerService with the play action.
                                        homeHelper.openItem(position, getString(R.string.songs));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onDataChanged() {

                                }

                            });
                            latestList.setAdapter(latestAdapter);

                            // Trending-section tap: the same steps as latest, with category
                            // "trend" and trendingItems as the queue source.
                            trendingAdapter = new HomeItemAdapter(getActivity(), trendingItems, new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    if (homeHelper.isNetworkAvailable()) {
                                        AppState.isOnlinePlay = true;
                                        selectedCategory = "trend";
                                        if (!AppState.currentCategory.equals(selectedCategory)) {
                                            AppState.playQueue.clear();
                                            AppState.playQueue.addAll(trendingItems);

                                            // Player current category
                                            AppState.currentCategory = selectedCategory;
                                            AppState.queueChanged = true;
                                        }
                                        AppState.playPosition = position;
                                        homeHelper.openItem(position, getString(R.string.songs));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onDataChanged() {

                                }

                            });
                            songsList.setAdapter(trendingAdapter);

                            // Recent-section tap: like the others, but the queue is also rebuilt
                            // when its contents differ from recentItems.
                            recentAdapter = new HomeItemAdapter(getActivity(), recentItems, new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    if (homeHelper.isNetworkAvailable()) {
                                        selectedCategory = "recent";
                                        AppState.isOnlinePlay = true;
                                        // Same rule as the other sections: a tap inside "recent"
                                        // reuses the queue already built from recentItems, but
                                        // the list may have moved since the queue was taken.
                                        if (!AppState.currentCategory.equals(selectedCategory)
                                                || !AppState.playQueue.equals(recentItems)) {
                                            AppState.playQueue.clear();
                                            AppState.playQueue.addAll(recentItems);

                                            // Player current category
                                            AppState.currentCategory = selectedCategory;
                                            AppState.queueChanged = true;
                                        }
                                        AppState.playPosition = position;
                                        // The recent string reaches the same play branch in the
                                        // ApiHelper listener as the songs string does.
                                        homeHelper.openItem(position, getString(R.string.recent));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onDataChanged() {

                                }
                            });
                            recentList.setAdapter(recentAdapter);

                            albumAdapter = new AlbumAdapter2(albumItems);
                            albumsList.setAdapter(albumAdapter);

                            // Sections become visible only now, after their adapters are set and
                            // empty ones are hidden.
                            homeLayout.setVisibility(View.VISIBLE);

                            errorMessage = getString(R.string.err_no_artist_found);
                        } else if (resultCode.equals("-2")) {
                            // For "-2" neither homeLayout nor emptyLayout is shown; the screen
                            // shows only what showBlockedMessage displays, and the spinner is
                            // hidden below.
                            homeHelper.showBlockedMessage(message);
                        } else {
                            errorMessage = getString(R.string.err_server);
                            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // Runs for all three result codes, but only while the activity is present.
                        loadingBar.setVisibility(View.GONE);
                    }
                    // Banner ads are requested after every response, outside the activity check.
                    homeHelper.showBannerAd(adLayout);
                    homeHelper.showBannerAd(adLayout2);
                }
            };

            // The "home_new" request carries only the user id.
            HomeLoadTask homeLoadTask = new HomeLoadTask(homeLoadListener, homeHelper.buildRequest("home_new", 0, "",
                    "", "", "", "", "", "", "",
                    "", "", "", "",
                    "", AppState.user.getId(), "", null));
            homeLoadTask.execute();

        } else {
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_internet_not_conn));
            emptyLayout.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu toolbarMenu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the search item from
        // menu_search remains.
        toolbarMenu.clear();
        inflater.inflate(R.menu.menu_search, toolbarMenu);

        MenuItem menuItem = toolbarMenu.findItem(R.id.menu_search);
        // The search action shows in the toolbar when there is room and expands into its
        // SearchView when tapped.
        androidx.core.view.MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Handle search queries from the toolbar
        SearchView search = (SearchView)toolbarMenu.findItem(R.id.menu_search).getActionView();
        search.setOnQueryTextListener(searchListener);

        // Called for the menu because setHasOptionsMenu(true) is set in onCreateView.
        super.onCreateOptionsMenu(toolbarMenu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // The layout is not attached here (false); the fragment system adds the returned view to
        // the container.
        final View view = inflater.inflate(R.layout.fragment_home,container,false);
        setHasOptionsMenu(true);

        // homeHelper must exist before loadHomeData runs, because the first thing that method
        // does is check isNetworkAvailable.
        homeHelper = new ApiHelper(getActivity(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String screen) {

                // Screens are told apart by comparing resource text. Callers must pass exactly
                // these getString(...) strings, or the tap is silently ignored.
                if (screen.equals(getString(R.string.songs))) {
                    // These intents carry no extras: the tap handlers have already set the
                    // AppState queue and playPosition before openItem.
                    Intent playIntent = new Intent(getActivity(), PlayerService.class);
                    playIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(playIntent);
                } else if (screen.equals(getString(R.string.recent))) {
                    Intent playIntent = new Intent(getActivity(), PlayerService.class);
                    playIntent.setAction("action.ACTION_PLAY");
                    getActivity().startService(playIntent);
                } else if (screen.equals(getString(R.string.artist))) {
                    AlbumFragment nextFragment = new AlbumFragment();
                    Bundle bundle = new Bundle();
                    // The position indexes artistItems, so it must come from the artist list,
                    // whose adapter holds the same list.
                    bundle.putSerializable("item", artistItems.get(position));
                    nextFragment.setArguments(bundle);

                    // Use BackStack
                    FragmentManager fm = getParentFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment at index getBackStackEntryCount() in the manager's list.
                    // With an empty back stack that is index 0, with two entries it is index 2.
                    // This relies on the fragments list matching the stacking order.
                    ft.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
                    ft.add(R.id.fragment, nextFragment, getString(R.string.albums));
                    ft.addToBackStack(getString(R.string.albums));
                    ft.commit();

                    ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));

                } else if (screen.equals(getString(R.string.albums))) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    // Album and banner screens both open SongByCatActivity with a type, an id and
                    // a name, the type telling the activity which kind of item it lists.
                    intent.putExtra("id", albumItems.get(position).getId());
                    intent.putExtra("name", albumItems.get(position).getName());
                    startActivity(intent);
                } else if (screen.equals(getString(R.string.banner))) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    intent.putExtra("id", bannerItems.get(position).getId());
                    intent.putExtra("name", bannerItems.get(position).getName());
                    startActivity(intent);
                }

            }

        });

        // Read inside the load listener, so it must exist before loadHomeData runs below.
        recentDatabase = new PlaylistRepository(getActivity());
        adLayout = view.findViewById(R.id.ll_adView);
        adLayout2 = view.findViewById(R.id.ll_adView2);

        // Home items
        recentItems = new ArrayList<>();
        // Every list is created empty before loadHomeData, because the load listener appends to
        // them and the tap handlers read them.
        artistItems = new ArrayList<>();
        bannerItems = new ArrayList<>();
        albumItems = new ArrayList<>();
        trendingItems = new ArrayList<>();
        latestItems = new ArrayList<>();

        loadingBar = view.findViewById(R.id.pb_home);
        // The error panel is inflated into this container once per view, and its text is replaced
        // later as needed.
        emptyLayout = view.findViewById(R.id.fl_empty);

        LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's root layout_ attributes are not applied; the
        // FrameLayout wraps it with default params.
        View emptyView = inflater1.inflate(R.layout.layout_err_internet, null);
        emptyLayout.addView(emptyView);

        emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the full load, including the network check and the offline message.
                loadHomeData();
            }
        });

        emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloaded songs and the offline music library are the two ways the error panel
                // offers to keep listening without a connection.
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                startActivity(intent);
            }
        });

        emptyView.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }
        });

        // Banner
        bannerPager = view.findViewById(R.id.viewPager_home);
        // Pager display setup for the banner; pages are given their adapter only after a
        // successful load.
        bannerPager.useScale();
        bannerPager.removeAlpha();

        // Artists
        artistList = view.findViewById(R.id.rv_home_artist);
        // Every section list scrolls horizontally. setHasFixedSize tells RecyclerView that adapter
        // changes do not change the list's own size.
        LinearLayoutManager artistLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        artistList.setLayoutManager(artistLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        // Albums
        albumsList = view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager albumsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        albumsList.setLayoutManager(albumsLayoutManager);
        albumsList.setItemAnimator(new DefaultItemAnimator());
        albumsList.setHasFixedSize(true);

        // Trending songs
        songsList = view.findViewById(R.id.rv_home_songs);
        LinearLayoutManager songsLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        songsList.setLayoutManager(songsLayoutManager);
        songsList.setItemAnimator(new DefaultItemAnimator());
        songsList.setHasFixedSize(true);

        // Latest songs
        latestList = view.findViewById(R.id.rv_home_latest);
        LinearLayoutManager latestLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        latestList.setLayoutManager(latestLayoutManager);
        latestList.setItemAnimator(new DefaultItemAnimator());
        latestList.setHasFixedSize(true);

        // Recently played
        recentList = view.findViewById(R.id.rv_home_recent);
        LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        recentList.setLayoutManager(recentLayoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        // These section wrappers are what updateSectionVisibility hides and shows.
        homeLayout = view.findViewById(R.id.ll_home);
        latestLayout = view.findViewById(R.id.ll_latest);
        trendingLayout = view.findViewById(R.id.ll_trending);
        artistLayout = view.findViewById(R.id.ll_artist);
        albumsLayout = view.findViewById(R.id.ll_albums);
        recentLayout = view.findViewById(R.id.ll_recent);
        latestAllText = view.findViewById(R.id.tv_home_latest_all);
        artistAllText = view.findViewById(R.id.tv_home_artist_all);
        songsAllText = view.findViewById(R.id.tv_home_songs_all);
        albumsAllText = view.findViewById(R.id.tv_home_albums_all);
        recentAllText = view.findViewById(R.id.tv_home_recent_all);

        // Populate home items
        loadHomeData();

        // Listeners
        artistList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                homeHelper.openItem(position, getString(R.string.artist));
            }
        }));

        // An album tap goes through openItem with the albums string, and the listener then starts
        // SongByCatActivity for albumItems at that position.
        albumsList.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                homeHelper.openItem(position, getString(R.string.albums));
            }
        }));

        // The "all" links push a full-list fragment on the back stack, using the same
        // hide-by-index rule as the artist branch, and retitle the action bar.
        artistAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArtistFragment nextFragment = new ArtistFragment();

                // Use BackStack
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
                ft.add(R.id.fragment, nextFragment, getString(R.string.artist));
                ft.addToBackStack(getString(R.string.artist));
                ft.commit();

                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));
            }
        });

        albumsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlbumsFragment nextFragment = new AlbumsFragment();

                // Use BackStack
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
                ft.add(R.id.fragment, nextFragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();

                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });

        // The trending and latest "all" links both open AllSongsFragment under the all_songs tag.
        songsAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AllSongsFragment nextFragment = new AllSongsFragment();

                // Use BackStack
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
                ft.add(R.id.fragment, nextFragment, getString(R.string.all_songs));
                ft.addToBackStack(getString(R.string.all_songs));
                ft.commit();

                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });

        latestAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AllSongsFragment nextFragment = new AllSongsFragment();

                // Use BackStack
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
                ft.add(R.id.fragment, nextFragment, getString(R.string.all_songs));
                ft.addToBackStack(getString(R.string.all_songs));
                ft.commit();

                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));
            }
        });

        recentAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Switches the dashboard's static navigation view to item 1 instead of pushing
                    // a fragment. Any exception, including an unset navigation view, is printed
                    // and the tap does nothing more.
                    DashboardFragment.navigationView.changeCurrentItem(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }
}
