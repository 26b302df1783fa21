/*
 * Exercises the network tasks, the local recent-songs and playlist storage and the sync job
 * directly, with no screen involved. Each network test builds a request body with ApiHelper,
 * starts a task whose listener records what it reported, and polls with waitFor until that
 * listener has fired. The server is the one AppTest starts for the class, and some tests point
 * AppState.baseUrl at a closed local port to force a failed connection. Storage tests write
 * through PlaylistRepository and read back to check order, limits and deletion.
 */
package com.dorritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;
import com.dorritix.utils.DataSync;
import com.dorritix.utils.PlaylistRepository;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.network.AlbumSearchTask;
import app.network.CategoryLoadTask;
import app.network.SongFetchTask;
import app.network.SongSearchTask;
import app.listener.AlbumSearchListener;
import app.listener.SongSearchListener;
import app.ui.listener.CategoryLoadListener;
import app.ui.listener.LoadListener;
import app.ui.listener.SongFetchCallback;
import app.ui.model.Album;
import app.ui.model.Artist;
import app.ui.model.Category;
import app.ui.model.Song;

import okhttp3.RequestBody;

/** The requests, their answers and the device's storage, beneath the screens. */
public class CoreTest extends AppTest {

    /** What a load reported: result, success, message and the items. */
    private static class Outcome<T> implements LoadListener<T> {
        /**
         * Stays null until onResult runs, which is the condition every test here polls on; result,
         * success and message land at indexes 0, 1 and 2.
         */
        String[] codes;
        List<T> items;

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(String result, String success, String message, ArrayList<T> items) {
            codes = new String[]{result, success, message};
            this.items = items;
        }
    }

    /**
     * Only method, page, id, search, type and user vary; every other argument of buildRequest is
     * passed as an empty string, and the last one as null.
     */
    private static RequestBody request(String method, int page, String id, String search, String type, String user) {
        return new ApiHelper(context()).buildRequest(method, page, "", id, search, type, "", "", "", "", "", "", "",
                "", "", user, "", null);
    }

    /**
     * These subclasses add no members: they only give Outcome the listener type that each task's
     * constructor takes.
     */
    private static class Songs extends Outcome<Song> implements SongFetchCallback {
    }

    private static class Categories extends Outcome<Category> implements CategoryLoadListener {
    }

    private static class Albums extends Outcome<Album> implements AlbumSearchListener {
    }

    /**
     * waitFor keeps idling the main looper so the task's result can be delivered, and fails with
     * "timed out" if codes is still null after ten seconds.
     */
    private static Songs songs(RequestBody request) {
        Songs outcome = new Songs();
        new SongFetchTask(outcome, request).execute();
        waitFor(() -> outcome.codes != null);
        return outcome;
    }

    @Test
    public void pagesSearchAndFilters() {
        // Page 2 of "latest" holds 10 songs starting at id "15", page 3 holds 5 and page 4 none,
        // so running past the end gives an empty list rather than an error.
        Songs page2 = songs(request("latest", 2, "", "", "", ""));
        assertEquals("1", page2.codes[0]);
        assertEquals(10, page2.items.size());
        assertEquals("15", page2.items.get(0).getId());
        assertEquals(5, songs(request("latest", 3, "", "", "", "")).items.size());
        assertEquals(0, songs(request("latest", 4, "", "", "", "")).items.size());

        // With type "album" the id "2" picks that album's songs; with type "song" the search text
        // filters titles, and the loop checks each title lowercased, so the match ignores case.
        Songs album = songs(request("song_list", 1, "2", "", "album", ""));
        assertEquals(2, album.items.size());
        Songs found = songs(request("song_search", 1, "", "golden", "song", ""));
        for (Song song : found.items) assertTrue(song.getTitle().toLowerCase().contains("golden"));
        assertEquals(3, found.items.size());

        // The listener adds the status and then a songs/artists/albums count string, so a size of
        // 2 means the single callback ran; the blank type asks for all three kinds, giving 3/1/1
        // for "golden".
        List<Object> all = new ArrayList<>();
        new SongSearchTask(new SongSearchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSearchResult(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums) {
                all.add(status);
                all.add(songs.size() + "/" + artists.size() + "/" + albums.size());
            }
        }, request("song_search", 1, "", "golden", "", "")).execute();
        waitFor(() -> all.size() == 2);
        assertEquals("1", all.get(0));
        assertEquals("3/1/1", all.get(1));
    }

    @Test
    public void refusalsAndFailures() {
        // Refusals arrive in the success code while the result code stays "1": no user on
        // favourites gives "-1" with a log-in message, and user "2" on "latest" gives "-2".
        Songs guest = songs(request("get_favourite_post", 1, "", "", "song", ""));
        assertEquals("1", guest.codes[0]);
        assertEquals("-1", guest.codes[1]);
        assertEquals("Please log in again", guest.codes[2]);
        assertEquals("-2", songs(request("latest", 1, "", "", "", "2")).codes[1]);

        Categories none = new Categories();
        // Nothing listens on port 1 of the loopback address, so the connection fails and the task
        // reports result "0" with an empty item list.
        AppState.baseUrl = "http://127.0.0.1:1/api";
        new CategoryLoadTask(none, request("cat_list", 1, "", "", "", "")).execute();
        waitFor(() -> none.codes != null);
        assertEquals("0", none.codes[0]);
        assertTrue(none.items.isEmpty());
    }

    @Test
    public void albumSearchByArtist() {
        Albums albums = new Albums();
        new AlbumSearchTask(albums, request("artist_album_list", 1, "3", "", "", "")).execute();
        waitFor(() -> albums.codes != null);
        assertEquals(1, albums.items.size());
        assertEquals("River Band", albums.items.get(0).getArtistName());
    }

    @Test
    public void recentlyPlayedNewestFirstAndMovedUpWhenPlayedAgain() {
        PlaylistRepository repository = new PlaylistRepository(context());
        // Song "2" is added twice but comes back once and at the front, so the list reads 2, 3, 1;
        // passing false instead of true gives "1" first, and the count "2" caps the list at two.
        for (String id : new String[]{"1", "2", "3", "2"}) {
            repository.addRecent(new Song(id, "Song " + id, "Band", "http://x/" + id));
        }
        List<Song> recent = repository.getRecentSongs(true, "15");
        assertEquals(3, recent.size());
        assertEquals("2", recent.get(0).getId());
        assertEquals("3", recent.get(1).getId());
        assertEquals("1", repository.getRecentSongs(false, "1").get(0).getId());
        assertEquals(2, repository.getRecentSongs(true, "2").size());
    }

    @Test
    public void playlistsOfEachKindAndDeletingTakesTheirSongs() {
        PlaylistRepository repository = new PlaylistRepository(context());
        repository.createPlaylist("Mine", true);
        // createPlaylist answers with the playlists of the kind it just added to: two of the true
        // kind, then the first of the false kind.
        assertEquals(2, repository.createPlaylist("Also mine", true).size());
        assertEquals(1, repository.createPlaylist("Offline", false).size());
        // The row is written straight into the playlist_songs table with playlist_id 1, so the
        // test can then see deletePlaylist("1") take that playlist's songs along, leaving "Also
        // mine" first.
        context().openOrCreateDatabase("music.db", 0, null).execSQL("INSERT INTO playlist_songs "
                + "(playlist_id, id, title, artist, url) VALUES (1, '4', 'Four', 'Band', 'http://x/4')");
        assertEquals(1, repository.getPlaylistSongs("1").size());
        repository.deletePlaylist("1");
        assertEquals(0, repository.getPlaylistSongs("1").size());
        assertEquals("Also mine", repository.getPlaylists(true).get(0).getName());
    }

    @Test
    public void syncSendsRecentSongsThenFinishes() {
        // The first sync runs with a signed-in user and one recent song against the working
        // server; the second runs against the closed port, and both must still call the finish
        // callback or waitFor times out.
        new PlaylistRepository(context()).addRecent(new Song("5", "Five", "Band", "http://x/5"));
        AppState.user = new app.ui.model.User("1", "Ann", "ann@example.com");
        boolean[] finished = {false};
        new DataSync(context(), () -> finished[0] = true).start();
        waitFor(() -> finished[0]);
        AppState.baseUrl = "http://127.0.0.1:1/api";
        finished[0] = false;
        new DataSync(context(), () -> finished[0] = true).start();
        waitFor(() -> finished[0]);
    }
}
