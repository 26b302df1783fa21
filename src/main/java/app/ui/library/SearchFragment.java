/*
 * Runs one combined search for AppState.searchQuery and shows songs, artists and albums in three
 * horizontal lists, each with a count and an "all" link. loadSongs sends the request through
 * SongSearchTask. Its callback fills the three lists, writes the counts and calls bindAdapters,
 * which builds fresh adapters and then calls refreshContent to show only the non-empty sections,
 * or an error layout when all three are empty. The "all" links open a detail screen such as
 * AlbumsFragment3 over this one, and that screen reads the same AppState.searchQuery that a submit
 * here writes. Tapping a song replaces the shared play queue in AppState and starts PlayerService.
 */
package app.ui.library;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AlbumAdapter2;
import app.ui.adapter.ArtistAdapter2;
import app.ui.adapter.HomeItemAdapter;
import app.ui.listener.ArtistClickListener;
import app.ui.listener.ItemClickListener;
import app.listener.SongSearchListener;
import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.Song;
import app.network.SongSearchTask;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.MainActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.PlayerService;
import com.dorritix.android.R;
import com.dorritix.android.SongByCatActivity;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.ItemClickTouchListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    private ApiHelper searchHelper;
    private RecyclerView songsRecycler;
    private RecyclerView artistsRecycler;
    private RecyclerView albumsRecycler;
    /**
     * These adapters are rebuilt by bindAdapters on every successful result and stay null until
     * the first one.
     */
    private HomeItemAdapter songsAdapter;
    private ArtistAdapter2 artistsAdapter;
    private AlbumAdapter2 albumsAdapter;
    private String errorMessage;
    /**
     * The three lists are the adapters' data; they are cleared on submit and refilled from each
     * result.
     */
    private ArrayList<Song> songs;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private TextView allArtistsLink;
    private TextView allSongsLink;
    private TextView allAlbumsLink;
    private TextView songsCountText;
    private TextView albumsCountText;
    private TextView artistsCountText;
    private LinearLayout songsSection;
    private LinearLayout artistsSection;
    private LinearLayout albumsSection;
    private LinearLayout resultsLayout;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    /**
     * Kept from onCreateOptionsMenu; only its query listener is set here.
     */
    private SearchView searchView;
    /**
     * The request last sent; a new query cancels it, so its results are not added to the new ones.
     */
    private AsyncTask<String, String, String> task;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false keeps typing out of the search; the request runs only on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (searchHelper.isNetworkAvailable()) {
                // Spaces become %20, so "live set" is sent as "live%20set"; the "all" screens read
                // this same value.
                AppState.searchQuery = query.replace(" ", "%20");
                // Clearing all three lists and notifying any existing adapter empties the sections
                // before the new request returns.
                songs.clear();
                artists.clear();
                albums.clear();
                if (songsAdapter != null)
                    songsAdapter.notifyDataSetChanged();
                if (albumsAdapter != null)
                    albumsAdapter.notifyDataSetChanged();
                if (artistsAdapter != null)
                    artistsAdapter.notifyDataSetChanged();
                // The old request is cancelled after the lists are emptied, so its late results do
                // not mix with the new query's results.
                if (task != null)
                    task.cancel(true);
                loadSongs();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // True tells SearchView that this listener handled the submit.
            return true;
        }
    };

    /**
     * Builds the three lists, wires the taps and "all" links, then starts the first search;
     * setHasOptionsMenu makes onCreateOptionsMenu add the search box.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search, container, false);
        // Opens SongByCatActivity for an artist or album pick, reading id and name by position
        // from the artists or albums list chosen by the type label.
        searchHelper = new ApiHelper(getActivity(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                if (type.equals(getString(R.string.artist))) {
                    intent.putExtra("type", getString(R.string.artist));
                    intent.putExtra("id", artists.get(position).getId());
                    intent.putExtra("name",artists.get(position).getName());
                } else if (type.equals(getString(R.string.albums))) {
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name",albums.get(position).getName());
                }
                startActivity(intent);
            }
        });
        // The host must be MainActivity for this cast and the title change.
        MainActivity activity = (MainActivity) getActivity();
        activity.getSupportActionBar().setTitle(getString(R.string.search));
        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();
        //Ad
        LinearLayout adLayout = (LinearLayout) view.findViewById(R.id.ll_adView);
        LinearLayout adLayout2 = (LinearLayout) view.findViewById(R.id.ll_adView2);
        searchHelper.showBannerAd(adLayout);
        searchHelper.showBannerAd(adLayout2);
        //Views
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = view.findViewById(R.id.pb_search);
        artistsRecycler = (RecyclerView) view.findViewById(R.id.rv_search_artist);
        // Each list gets its own LinearLayoutManager, because one layout manager can be attached
        // to only one RecyclerView.
        LinearLayoutManager artistsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistsRecycler.setLayoutManager(artistsLayoutManager);
        artistsRecycler.setItemAnimator(new DefaultItemAnimator());
        artistsRecycler.setHasFixedSize(true);

        albumsRecycler = (RecyclerView) view.findViewById(R.id.rv_search_albums);
        LinearLayoutManager albumsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumsRecycler.setLayoutManager(albumsLayoutManager);
        albumsRecycler.setItemAnimator(new DefaultItemAnimator());
        albumsRecycler.setHasFixedSize(true);

        songsRecycler = (RecyclerView) view.findViewById(R.id.rv_search_songs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songsRecycler.setLayoutManager(layoutManager);
        songsRecycler.setItemAnimator(new DefaultItemAnimator());
        songsRecycler.setHasFixedSize(true);
        resultsLayout = (LinearLayout) view.findViewById(R.id.ll_search);
        songsSection = (LinearLayout) view.findViewById(R.id.ll_search_song);
        artistsSection = (LinearLayout) view.findViewById(R.id.ll_search_artist);
        albumsSection = (LinearLayout) view.findViewById(R.id.ll_search_albums);
        // The three count labels show "(n)" totals, and the three links below open the full result
        // screens.
        artistsCountText = view.findViewById(R.id.tv_search_artist_tot);
        albumsCountText = view.findViewById(R.id.tv_search_albums_tot);
        songsCountText = view.findViewById(R.id.tv_search_songs_tot);
        allArtistsLink = view.findViewById(R.id.tv_search_artist);
        allSongsLink = view.findViewById(R.id.tv_search_songs_all);
        allAlbumsLink = view.findViewById(R.id.tv_search_albums);
        //Listeners
        artistsRecycler.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                searchHelper.openItem(position, getString(R.string.artist));
            }
        }));

        albumsRecycler.addOnItemTouchListener(new ItemClickTouchListener(getActivity(), new ItemClickTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                searchHelper.openItem(position, getString(R.string.albums));
            }
        }));

        // SongSearchFragment is added over this fragment rather than replacing it, so this
        // fragment keeps its views and lists; Back pops the entry and shows this fragment again.
        allSongsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = new SongSearchFragment();
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // This hides the screen on top of R.id.fragment, this results screen.
                ft.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
                ft.add(R.id.fragment, newFragment, getString(R.string.search_songs));
                ft.addToBackStack(getString(R.string.search_songs));
                ft.commit();
            }
        });

        // Same pattern for the artists screen, under its own back stack name.
        allArtistsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = new ArtistSearchFragment();

                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
                ft.add(R.id.fragment, newFragment, getString(R.string.search_artist));
                ft.addToBackStack(getString(R.string.search_artist));
                ft.commit();
            }
        });

        // Same pattern for AlbumsFragment3, which starts its own paged album search from
        // AppState.searchQuery.
        allAlbumsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = new AlbumsFragment3();

                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getParentFragmentManager().findFragmentById(R.id.fragment));
                ft.add(R.id.fragment, newFragment, getString(R.string.search_albums));
                ft.addToBackStack(getString(R.string.search_albums));
                ft.commit();
            }
        });
        // The first search runs as soon as the view exists, using the query already in AppState.
        loadSongs();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Always asks for page 1 of "song_search" with an empty type, so one response carries songs,
     * artists and albums together; without network it shows the internet error layout.
     */
    private void loadSongs() {
        if (searchHelper.isNetworkAvailable()) {
            task = new SongSearchTask(new SongSearchListener() {
                @Override
                public void onStart() {
                    // Each request hides both the results and the empty container and shows the
                    // progress bar until the callback arrives.
                    songs.clear();
                    emptyContainer.setVisibility(View.GONE);
                    resultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSearchResult(String status, ArrayList<Song> foundSongs, ArrayList<Artist> foundArtists, ArrayList<Album> foundAlbums) {
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // Set in advance so that if all three lists come back empty,
                            // refreshContent shows the no-data layout.
                            errorMessage = getString(R.string.err_no_data_found);
                            songs.addAll(foundSongs);
                            artists.addAll(foundArtists);
                            albums.addAll(foundAlbums);
                            // Counts are taken from the lists after adding, e.g. 4 albums gives
                            // "(4)".
                            albumsCountText.setText("("+albums.size()+")");
                            artistsCountText.setText("("+artists.size()+")");
                            songsCountText.setText("("+(songs.size())+")");
                            bindAdapters();
                        } else {
                            // Any status other than "1" counts as a server error and goes straight
                            // to the error layout.
                            errorMessage = getString(R.string.err_server);
                            refreshContent();
                        }
                    }
                    // The progress bar is hidden on every callback, including one that arrives
                    // after the fragment has left its activity.
                    progressBar.setVisibility(View.GONE);
                }
            }, searchHelper.buildRequest("song_search", 1, "", "", AppState.searchQuery, "", "", "", "", "", "", "", "", "", "", AppState.user.getId(), "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshContent();
        }
    }

    /**
     * New adapters are created on each result instead of notifying the old ones, so each list
     * binds to the current songs, artists and albums.
     */
    private void bindAdapters() {
        songsAdapter = new HomeItemAdapter(getActivity(),songs,new ItemClickListener(){

            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                // The whole song list becomes the play queue and position selects the start:
                // tapping the third of five songs plays index 2 with all five queued. queueChanged
                // flags that the queue is new.
                AppState.isOnlinePlay = true;
                AppState.playQueue.clear();
                AppState.playQueue.addAll(songs);
                AppState.currentCategory = "search";
                AppState.queueChanged = true;

                AppState.playPosition = position;
                Intent sendIntent = new Intent(getActivity(), PlayerService.class);
                // The service is started with the play action only; the queue and position travel
                // through AppState, not through the intent.
                sendIntent.setAction("action.ACTION_PLAY");
                getActivity().startService(sendIntent);
            }
        });
        songsRecycler.setAdapter(songsAdapter);

        artistsAdapter = new ArtistAdapter2(artists);
        artistsRecycler.setAdapter(artistsAdapter);

        albumsAdapter = new AlbumAdapter2(albums);
        albumsRecycler.setAdapter(albumsAdapter);

        refreshContent();
    }

    /**
     * With any result, it shows the results layout and shows each section only when its list is
     * non-empty; with none, it rebuilds the empty container from the error layout that matches
     * errorMessage.
     */
    public void refreshContent() {
        // Example: 0 songs, 2 artists and 0 albums shows only the artists section.
        if (songs.size()>0 || albums.size()>0 || artists.size()>0) {
            resultsLayout.setVisibility(View.VISIBLE);
            if(songs.size()>0)
                songsSection.setVisibility(View.VISIBLE);
            else
                songsSection.setVisibility(View.GONE);

            if(artists.size()>0)
                artistsSection.setVisibility(View.VISIBLE);
            else
                artistsSection.setVisibility(View.GONE);

            if(albums.size()>0)
                albumsSection.setVisibility(View.VISIBLE);
            else
                albumsSection.setVisibility(View.GONE);
        }
        else {
            emptyContainer.setVisibility(View.VISIBLE);
            // Removing old views keeps one error layout at a time across repeated failures.
            emptyContainer.removeAllViews();
            View newLay = null;
            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (errorMessage.equals(getString(R.string.err_no_data_found))) {
                newLay = inflator.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                newLay = inflator.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                newLay = inflator.inflate(R.layout.layout_err_server, null);
            }
            // Each error layout must contain the message text and the three buttons used below.
            TextView errTv = (TextView) newLay.findViewById(R.id.tv_empty_msg);
            errTv.setText(errorMessage);
            (newLay.findViewById(R.id.btn_empty_try)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reruns the whole combined search with the current AppState query.
                    loadSongs();
                }
            });
            (newLay.findViewById(R.id.btn_empty_downloads)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The downloads and offline library buttons offer local music when the search
                    // shows no results.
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
        // The menu is cleared first so only the search item from menu_search remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The SearchView is stored in the field, and its listener makes a submit rerun the
        // combined search here.
        searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
