/*
 * Covers the search results, artist, album and category screens inside MainActivity, each opened
 * from the drawer or by a toolbar search and found again by its fragment tag. Lists are read once
 * rows() sees enough items, further pages are asked for by scrolling to the end, and
 * scrollWhileOffline checks that a page missed while offline is fetched by a later drag.
 * searchAgainBeforeTheAnswer blocks the AsyncTask serial executor so that two queries overlap, and
 * the tests check that the later query's answer is the one left on screen. Row and count
 * assertions depend on the server's data file.
 */
package com.dorritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.utils.AppState;

import org.junit.Test;

import app.ui.adapter.AlbumAdapter;
import app.ui.adapter.ArtistAdapter;
import app.ui.adapter.CategoryAdapter;
import app.ui.library.AlbumFragment;
import app.ui.library.AlbumsFragment3;
import app.ui.library.ArtistSearchFragment;
import app.ui.library.SearchFragment;
import app.ui.library.SongSearchFragment;

/** Search, artists, albums and categories, shown in the main screen as the app shows them. */
public class LibraryTest extends AppTest {

    /**
     * The Search fragment is in place before its answer arrives, so the wait also needs its
     * results layout to be visible.
     */
    private static SearchFragment searchFor(MainActivity activity, String text) {
        search(activity, text, true);
        waitFor(() -> fragment(activity, "Search") instanceof SearchFragment
                && shown(view(fragment(activity, "Search"), R.id.ll_search)));
        return (SearchFragment) fragment(activity, "Search");
    }

    @Test
    public void searchShowsResultsWithCounts() {
        MainActivity activity = startMain();
        SearchFragment results = searchFor(activity, "blue");
        assertEquals("Search", activity.getSupportActionBar().getTitle().toString());
        // "blue" finds 2 songs, 1 artist and 1 album, each count shown in brackets.
        assertEquals("(2)", text(results.getView(), R.id.tv_search_songs_tot));
        assertEquals("(1)", text(results.getView(), R.id.tv_search_artist_tot));
        assertEquals("(1)", text(results.getView(), R.id.tv_search_albums_tot));

        // Tapping song row 1 replaces the queue with the 2 found songs and sets the position to 1.
        tapRow(view(results, R.id.rv_search_songs), 1);
        assertEquals(2, AppState.playQueue.size());
        assertTrue(AppState.queueChanged && AppState.isOnlinePlay);
        assertEquals(1, AppState.playPosition);
        assertEquals("action.ACTION_PLAY", nextService().getAction());

        // Artist and album rows start new activities, told apart by their type extra, rather than
        // swapping fragments.
        tapRow(view(results, R.id.rv_search_artist), 0);
        Intent intent = nextStarted();
        assertEquals("Artist", intent.getStringExtra("type"));
        assertEquals("Blue Band", intent.getStringExtra("name"));
        tapRow(view(results, R.id.rv_search_albums), 0);
        assertEquals("Albums", nextStarted().getStringExtra("type"));

        // a new query in the results screen replaces them
        search(activity, "neon", true);
        // The same results fragment is reused: "neon" gives 4 songs, no artist, so that section
        // hides, and an album section that stays shown.
        waitFor(() -> "(4)".equals(text(results.getView(), R.id.tv_search_songs_tot)));
        assertFalse(shown(view(results, R.id.ll_search_artist)));
        assertTrue(shown(view(results, R.id.ll_search_albums)));

        // a query sent while the one before it still loads takes its place
        searchAgainBeforeTheAnswer(activity, "blue", "neon", true);
        // After settle the count must still be (4) from "neon", showing that the late answer for
        // "blue" did not overwrite it.
        waitFor(() -> shown(view(results, R.id.ll_search)));
        settle();
        assertEquals("(4)", text(results.getView(), R.id.tv_search_songs_tot));

        // A query with no match swaps the results for the empty panel with "No data found".
        search(activity, "nothing like this", true);
        waitFor(() -> shown(view(results, R.id.fl_empty)));
        assertEquals("No data found", text(results.getView(), R.id.tv_empty_msg));
    }

    @Test
    public void aSearchResultPlayedMakesTheNextLatestTapTakeItsOwnQueue() {
        MainActivity activity = startMain();
        tapRow((RecyclerView) activity.findViewById(R.id.rv_home_latest), 2);
        // Playing a search result sets category "search"; after going back home, a latest tap must
        // rebuild the queue from the latest list, so the song at the position is that list's row
        // 1, "24".
        tapRow(view(searchFor(activity, "blue"), R.id.rv_search_songs), 0);
        assertEquals("search", AppState.currentCategory);
        activity.onBackPressed();
        waitFor(() -> shown(activity.findViewById(R.id.ll_home)));
        tapRow((RecyclerView) activity.findViewById(R.id.rv_home_latest), 1);
        assertEquals("24", AppState.playQueue.get(AppState.playPosition).getId());
    }

    @Test
    public void searchAllLinksOpenTheFullResults() {
        MainActivity activity = startMain();
        SearchFragment results = searchFor(activity, "blue");
        // Songs open through their all-link, while artists and albums open through the views
        // tv_search_artist and tv_search_albums.
        click(view(results, R.id.tv_search_songs_all));
        waitFor(() -> fragment(activity, "Search songs") instanceof SongSearchFragment);
        RecyclerView songs = rows(fragment(activity, "Search songs"), R.id.rv_song_by_cat, 2);
        assertEquals(2, songs.getAdapter().getItemCount());
        assertEquals("Search songs", activity.getSupportActionBar().getTitle().toString());
        activity.onBackPressed();

        // After going back, the results fragment must be visible again before its views take the
        // next click.
        waitFor(() -> results.isVisible());
        click(view(results, R.id.tv_search_artist));
        waitFor(() -> fragment(activity, "Search artist") instanceof ArtistSearchFragment);
        assertEquals(1, rows(fragment(activity, "Search artist"), R.id.rv_cat, 1).getAdapter().getItemCount());
        assertEquals("Search artist", activity.getSupportActionBar().getTitle().toString());
        activity.onBackPressed();

        waitFor(() -> results.isVisible());
        click(view(results, R.id.tv_search_albums));
        waitFor(() -> fragment(activity, "Search albums") instanceof AlbumsFragment3);
        RecyclerView albums = rows(fragment(activity, "Search albums"), R.id.rv_albums, 1);
        assertEquals("Blue Album", ((AlbumAdapter) albums.getAdapter()).getItem(0).getName());
        assertEquals("Search albums", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void artistsPageByPageAndOpenTheirAlbums() {
        MainActivity activity = startMain();
        // Artists come 10 to a page; the scroll while offline fails to fetch page 2, and the drag
        // after the network returns must fetch it, bringing the count to 12.
        Fragment artists = open(activity, R.id.nav_artist, "Artist");
        RecyclerView grid = rows(artists, R.id.rv_cat, 10);
        assertEquals(10, grid.getAdapter().getItemCount());
        scrollWhileOffline(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);

        // Row 1 is "Sky Band": the tap opens AlbumFragment under "Albums" for that artist, whose
        // first album has id "2".
        tapRow(grid, 1);
        waitFor(() -> fragment(activity, "Albums") instanceof AlbumFragment && fragment(activity, "Albums").isResumed());
        Fragment albums = fragment(activity, "Albums");
        assertEquals("Sky Band", text(albums.getView(), R.id.tv_artist));
        RecyclerView albumGrid = rows(albums, R.id.rv_albums, 1);
        assertEquals("2", ((AlbumAdapter) albumGrid.getAdapter()).getItem(0).getId());
        // the artist's one album is all there is: the loading row goes
        waitFor(() -> albumGrid.getAdapter().getItemCount() == 1);

        // The album row starts an activity of type "Albums" with id "2"; the all-songs link starts
        // one of type "Artist" carrying the artist's name.
        tapRow(albumGrid, 0);
        Intent intent = nextStarted();
        assertEquals("Albums", intent.getStringExtra("type"));
        assertEquals("2", intent.getStringExtra("id"));
        click(view(albums, R.id.ll_artist_all_songs));
        intent = nextStarted();
        assertEquals("Artist", intent.getStringExtra("type"));
        assertEquals("Sky Band", intent.getStringExtra("name"));

        // A search from the artist's albums screen opens the album search under "Search albums"
        // and keeps the query "golden" as typed, since it has nothing to encode.
        search(activity, "golden", true);
        waitFor(() -> fragment(activity, "Search albums") instanceof AlbumsFragment3);
        assertEquals("golden", AppState.searchQuery);
    }

    @Test
    public void artistSearchRunsAsYouType() {
        MainActivity activity = startMain();
        open(activity, R.id.nav_artist, "Artist");
        // The submitted query opens ArtistSearchFragment; later queries sent with submit false
        // update the same grid as the text changes, and "sky" narrows it to one artist.
        search(activity, "band", true);
        waitFor(() -> fragment(activity, "Search artist") instanceof ArtistSearchFragment);
        Fragment found = fragment(activity, "Search artist");
        RecyclerView grid = rows(found, R.id.rv_cat, 10);
        search(activity, "sky", false);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Sky Band", ((ArtistAdapter) grid.getAdapter()).getItem(0).getName());

        // after a query with nothing found, one typed while the one before it still loads takes
        // its place, and pages again
        search(activity, "nothing like this", false);
        waitFor(() -> shown(view(found, R.id.fl_empty)));
        searchAgainBeforeTheAnswer(activity, "fire", "band", false);
        // The grid fills to 10 from "band", stays at 10 after settle, and scrolling fetches the
        // second page of 12, so paging carries on for the later query.
        waitFor(() -> grid.getAdapter().getItemCount() >= 10);
        settle();
        assertEquals(10, grid.getAdapter().getItemCount());
        scrollDown(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        tapRow(grid, 0);
        waitFor(() -> fragment(activity, "Albums") instanceof AlbumFragment);
    }

    @Test
    public void albumsPageUntilAnEmptyPage() {
        MainActivity activity = startMain();
        Fragment albums = open(activity, R.id.nav_albums, "Albums");
        // Ten albums are followed by a header row at position 10 spanning both grid columns; the
        // second page makes 13 rows, and the next scroll brings an empty page that drops the
        // header, leaving 12 albums.
        RecyclerView grid = rows(albums, R.id.rv_albums, 11);
        AlbumAdapter adapter = (AlbumAdapter) grid.getAdapter();
        assertTrue(adapter.isHeader(10));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(10));
        scrollWhileOffline(grid);
        waitFor(() -> adapter.getItemCount() == 13);
        scrollDown(grid);
        waitFor(() -> adapter.getItemCount() == 12);
        assertFalse(adapter.isHeader(11));

        // The last row, at position 11, is album "12".
        tapRow(grid, 11);
        assertEquals("12", nextStarted().getStringExtra("id"));
    }

    @Test
    public void albumSearchPagesItsResults() {
        MainActivity activity = startMain();
        open(activity, R.id.nav_albums, "Albums");
        search(activity, "album", true);
        waitFor(() -> fragment(activity, "Search albums") instanceof AlbumsFragment3);
        Fragment found = fragment(activity, "Search albums");
        // Search results page the same way: 11 rows at first, then 13 after a scroll to the end.
        RecyclerView grid = rows(found, R.id.rv_albums, 11);
        scrollDown(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 13);

        search(activity, "ocean", true);
        // "ocean" replaces the results in the same grid with 2 rows, the first being "Ocean
        // Album".
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Ocean Album", ((AlbumAdapter) grid.getAdapter()).getItem(0).getName());

        // a query sent while the one before it still loads takes its place
        searchAgainBeforeTheAnswer(activity, "golden", "album", true);
        // "golden" is held back and "album" follows, and the grid settles at 11 rows, the first
        // page for "album".
        waitFor(() -> grid.getAdapter().getItemCount() >= 11);
        settle();
        assertEquals(11, grid.getAdapter().getItemCount());
    }

    @Test
    public void categoriesFilterAsYouTypeAndOpenTheirSongs() {
        MainActivity activity = startMain();
        Fragment categories = open(activity, R.id.nav_music_library, "Categories");
        // Categories show 11 rows; typing "ro" narrows them to "Rock", whose tap starts an
        // activity of type "Categories" with id "2".
        RecyclerView grid = rows(categories, R.id.rv_cat, 11);
        CategoryAdapter adapter = (CategoryAdapter) grid.getAdapter();
        search(activity, "ro", false);
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("Rock", adapter.getItem(0).getName());
        tapRow(grid, 0);
        Intent intent = nextStarted();
        assertEquals("Categories", intent.getStringExtra("type"));
        assertEquals("2", intent.getStringExtra("id"));

        // An empty query brings all the rows back, and a scroll loads the next page, with a header
        // row at position 12.
        search(activity, "", false);
        waitFor(() -> adapter.getItemCount() >= 11);
        scrollDown(grid);
        waitFor(() -> adapter.getItemCount() == 13);
        assertTrue(adapter.isHeader(12));
    }

    @Test
    public void offlineAndServerErrorPanels() {
        MainActivity activity = startMain();
        // The albums request fails at the server; once the URL is restored, Try Again loads 10
        // rows and hides the panel.
        AppState.baseUrl = server.url().replace("/api", "/none");
        Fragment albums = open(activity, R.id.nav_albums, "Albums");
        waitFor(() -> shown(view(albums, R.id.fl_empty)));
        assertEquals("Server error, please try again", text(albums.getView(), R.id.tv_empty_msg));
        AppState.baseUrl = server.url();
        click(view(albums, R.id.btn_empty_try));
        rows(albums, R.id.rv_albums, 10);
        assertFalse(shown(view(albums, R.id.fl_empty)));

        // Offline, the artist screen shows the no-connection panel, its buttons start the
        // downloads and music-library activities, and the grid stays gone.
        goOffline();
        Fragment artists = open(activity, R.id.nav_artist, "Artist");
        waitFor(() -> shown(view(artists, R.id.fl_empty)));
        assertEquals("Internet not connected", text(artists.getView(), R.id.tv_empty_msg));
        click(view(artists, R.id.btn_empty_downloads));
        assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(view(artists, R.id.btn_empty_music_lib));
        assertEquals(OfflineMusicActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.GONE, view(artists, R.id.rv_cat).getVisibility());
    }
}
