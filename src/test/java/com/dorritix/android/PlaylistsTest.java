/*
 * Robolectric tests of the playlist and song-list screens and of OfflineMusicActivity's tabs.
 * Online lists come from the stub server, my and offline playlists are written through
 * PlaylistRepository or straight into the music.db tables, and the offline tabs read the Media
 * provider registered under the media store authority. Tapping a song is checked through the
 * shared AppState play queue, play position and online flag; tapping a list row is checked through
 * the intent it starts, read with nextStarted. The add helper drives the add-playlist dialog the
 * same way for my and offline playlists.
 */
package com.dorritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorritix.utils.AppState;
import com.dorritix.utils.PlaylistRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.music.adapter.PlaylistAdapter2;
import app.music.item.Playlist2;
import app.ui.adapter.PlaylistAdapter;
import app.ui.model.Playlist;
import stubserver.StubApiServer;

/** Server, my and offline playlists, the music on the device, and the song-list screens. */
public class PlaylistsTest extends AppTest {

    /** The device's media store: two albums, two artists and their songs. */
    public static class Media extends ContentProvider {
        /**
         * Chooses rows by the Uri path and selection; each row's values are placed by position, so
         * they must match the number and order of the columns the app asks for, since
         * MatrixCursor.addRow rejects a row of another length.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // An albums query asking for a single column gets an empty cursor; the full albums
            // query with five columns gets the rows below.
            if (path.contains("albums") && projection.length == 1) {
                return new MatrixCursor(projection);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (path.contains("albums")) {
                cursor.addRow(new Object[]{7L, "Road Album", "Road Band", null, 2});
                cursor.addRow(new Object[]{8L, "Home Album", "Home Band", null, 1});
            } else if (path.contains("artists")) {
                cursor.addRow(new Object[]{4L, "Road Band"});
                cursor.addRow(new Object[]{5L, "Home Band"});
            } else if (selection.startsWith(MediaStore.Audio.Media.ALBUM_ID) && args[0].equals("7")) {
                cursor.addRow(new Object[]{"71", "First Road", "Road Band", "/music/71.mp3"});
                cursor.addRow(new Object[]{"72", "Second Road", "Road Band", "/music/72.mp3"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider load; the write methods below change nothing and
            // report no rows.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Types a name into the add-playlist dialog and presses add; returns the dialog. */
    private static Dialog add(android.view.View addButton, String name) {
        // Returns the dialog so callers can check whether it stayed open: a refused name keeps it
        // showing, an accepted one closes it.
        click(addButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        click(dialog.findViewById(R.id.button_addplay_add));
        return dialog;
    }

    @Test
    public void serverPlaylistsPageAndOpen() {
        MainActivity activity = startMain();
        Fragment playlists = open(activity, R.id.nav_playlist, "Playlists");
        // Eleven rows with a footer at index 10: ten playlists and the footer.
        RecyclerView grid = rows(playlists, R.id.rv_albums, 11);
        PlaylistAdapter2 adapter = (PlaylistAdapter2) grid.getAdapter();
        assertTrue(adapter.isFooter(10));
        scrollDown(grid);
        // After the first scroll the next page arrives; after the second the count falls by one to
        // 12 and row 11 is a playlist with id "12", so the footer is gone.
        waitFor(() -> adapter.getItemCount() == 13);
        scrollDown(grid);
        waitFor(() -> adapter.getItemCount() == 12);

        tapRow(grid, 11);
        Intent intent = nextStarted();
        assertEquals(SongByServerPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", ((Playlist2) intent.getSerializableExtra("item")).getId());

        // The song screen is built from the very intent the tap started, so it loads the playlist
        // passed as "item" and takes its name as the title.
        SongByServerPlaylistActivity songs = Robolectric.buildActivity(SongByServerPlaylistActivity.class, intent).setup().get();
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Night Mix", songs.getTitle().toString());
    }

    @Test
    public void myPlaylistsAddRefuseBlankFilterOpenAndDelete() {
        MainActivity activity = startMain();
        Fragment mine = open(activity, R.id.nav_myplaylist, "My playlists");
        // With no playlists the empty panel shows its message but not the retry button.
        assertTrue(shown(view(mine, R.id.fl_empty)));
        assertEquals("No playlist found", text(mine.getView(), R.id.tv_empty_msg));
        assertFalse(shown(view(mine, R.id.btn_empty_try)));

        // A name of only spaces is refused: the dialog stays open and nothing is stored.
        Dialog dialog = add(view(mine, R.id.button_add_myplaylist), "   ");
        assertTrue(dialog.isShowing());
        assertTrue(new PlaylistRepository(context()).getPlaylists(true).isEmpty());
        dialog.dismiss();

        assertFalse(add(view(mine, R.id.button_add_myplaylist), "Road trip").isShowing());
        assertEquals("Playlist added", ShadowToast.getTextOfLatestToast());
        add(view(mine, R.id.button_add_myplaylist), "Rainy day");
        RecyclerView list = rows(mine, R.id.rv_myplaylist, 2);
        assertFalse(shown(view(mine, R.id.fl_empty)));
        // Playlists added here land in the set read with true; the false set, used by the offline
        // tab, stays empty.
        assertTrue(new PlaylistRepository(context()).getPlaylists(false).isEmpty());

        // The filter ignores case, so "road" keeps only "Road trip".
        search(activity, "road", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        tapRow(list, 0);
        Intent intent = nextStarted();
        assertEquals(SongByMyPlaylistActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Road trip", ((Playlist) intent.getSerializableExtra("item")).getName());

        search(activity, "", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Deleting at position 0 twice removes both, because the first delete moves the second
        // playlist up to 0.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_item_delete));
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_item_delete));
        waitFor(() -> shown(view(mine, R.id.fl_empty)));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void myPlaylistSongsPlayFromTheServerAndOfflineOnesFromTheDevice() {
        // The song rows with playlist_id 1 belong to the playlist created here; the row for id 2
        // belongs to none, so the list shows two songs.
        new PlaylistRepository(context()).createPlaylist("Road trip", true);
        context().openOrCreateDatabase("music.db", 0, null).execSQL("INSERT INTO playlist_songs "
                + "(playlist_id, id, title, artist, url, path) VALUES (1, '4', 'Four', 'Band', 'http://x/4', NULL), "
                + "(1, '5', 'Five', 'Band', 'http://x/5', NULL), (2, '6', 'Six', 'Band', 'http://x/6', NULL)");
        Intent intent = new Intent(context(), SongByMyPlaylistActivity.class)
                .putExtra("item", new PlaylistRepository(context()).getPlaylists(true).get(0));
        SongByMyPlaylistActivity songs = Robolectric.buildActivity(SongByMyPlaylistActivity.class, intent).setup().get();
        assertEquals("Road trip", songs.getTitle().toString());
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping row 1 puts song "5" at the play position, marks the queue changed and online,
        // and sends the play action to a service.
        tapRow(list, 1);
        assertEquals("5", AppState.playQueue.get(AppState.playPosition).getId());
        assertTrue(AppState.queueChanged);
        assertTrue(AppState.isOnlinePlay);
        assertEquals("action.ACTION_PLAY", nextService().getAction());

        // Giving every song a device path ('/music/' joined to its id) lets the offline playlist
        // screen play from the device: row 0 plays "/music/4" with online play off.
        context().openOrCreateDatabase("music.db", 0, null).execSQL("UPDATE playlist_songs SET path = '/music/' || id");
        tapRow(Robolectric.buildActivity(SongByOFFPlaylistActivity.class, intent).setup().get()
                .findViewById(R.id.rv_song_by_cat), 0);
        assertEquals("/music/4", AppState.playQueue.get(AppState.playPosition).getPath());
        assertFalse(AppState.isOnlinePlay);
    }

    @Test
    public void offlineLibraryTabsLoadAsShown() {
        // Registers Media under the media store authority, so the offline tabs read its rows in
        // place of the device's.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        OfflineMusicActivity activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        Fragment albums = activity.getSupportFragmentManager().getFragments().get(0);
        // The albums tab fills from Media's two album rows; tapping the first passes its id "7" on
        // to the song screen.
        RecyclerView albumGrid = rows(albums, R.id.rv_albums, 2);
        assertEquals(2, AppState.albums.size());
        tapRow(albumGrid, 0);
        Intent intent = nextStarted();
        assertEquals(SongByOfflineActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("id"));

        SongByOfflineActivity songs = Robolectric.buildActivity(SongByOfflineActivity.class, intent).setup().get();
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        assertEquals(2, list.getAdapter().getItemCount());
        tapRow(list, 0);
        assertEquals("/music/71.mp3", AppState.playQueue.get(0).getPath());
        assertFalse(AppState.isOnlinePlay);

        // Moving to page 1 loads the artists; tapping the second opens "Home Band" as type
        // "Artist".
        pager.setCurrentItem(1);
        waitFor(() -> !AppState.artists.isEmpty());
        Fragment artists = activity.getSupportFragmentManager().getFragments().get(1);
        tapRow(rows(artists, R.id.rv_cat, 2), 1);
        intent = nextStarted();
        assertEquals("Artist", intent.getStringExtra("type"));
        assertEquals("Home Band", intent.getStringExtra("name"));
        // a filter, then the query cleared shows all again
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        // "road" matches only "Road Band"; clearing the query brings both artists back.
        search.setQuery("road", true);
        RecyclerView artistGrid = view(artists, R.id.rv_cat);
        waitFor(() -> artistGrid.getAdapter().getItemCount() == 1);
        search.setQuery("", false);
        waitFor(() -> artistGrid.getAdapter().getItemCount() == 2);

        // the page shown again after its view was let go
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        waitFor(() -> albums.getView() != null);
        rows(albums, R.id.rv_albums, 2);
    }

    @Test
    public void offlinePlaylistsAreKeptApartFromMine() {
        // A playlist in my set must not appear here: the offline tab still opens empty.
        new PlaylistRepository(context()).createPlaylist("Mine", true);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        OfflineMusicActivity activity = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        // Waits until the pager has created its third fragment, the offline playlists.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        Fragment offline = activity.getSupportFragmentManager().getFragments().get(2);
        waitFor(() -> offline.getView() != null);
        assertTrue(shown(view(offline, R.id.fl_empty)));
        add(view(offline, R.id.button_add_myplaylist), "Offline one");
        add(view(offline, R.id.button_add_myplaylist), "Offline two");
        RecyclerView list = rows(offline, R.id.rv_myplaylist, 2);
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        search.setQuery("one", true);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The filter keeps "Offline one", and tapping it opens the offline playlist's songs.
        assertEquals("Offline one", ((PlaylistAdapter) list.getAdapter()).getItem(0).getName());
        tapRow(list, 0);
        assertEquals(SongByOFFPlaylistActivity.class.getName(), nextStarted().getComponent().getClassName());
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void songsOfACategoryComePageByPage() throws Exception {
        // A stub server with page size 2, so the three songs arrive over more than one page.
        StubApiServer small = serverWith(null, "page_size", 2);
        AppState.baseUrl = small.url();
        Intent intent = new Intent(context(), SongByCatActivity.class)
                .putExtra("type", "Categories").putExtra("id", "1").putExtra("name", "Pop");
        RecyclerView list = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get()
                .findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // After settling, the count is still 3, so the last page adds nothing and no duplicates
        // come in.
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        tapRow(list, 2);
        assertEquals("25", AppState.playQueue.get(AppState.playPosition).getId());
        small.stop();
    }

    @Test
    public void songsOfACategoryAndTheirPanels() {
        Intent intent = new Intent(context(), SongByCatActivity.class)
                .putExtra("type", "Categories").putExtra("id", "1").putExtra("name", "Pop");
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        RecyclerView list = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Pop", songs.getTitle().toString());
        assertEquals(3, list.getAdapter().getItemCount());
        tapRow(list, 2);
        assertEquals("25", AppState.playQueue.get(2).getId());
        assertTrue(AppState.isOnlinePlay);

        // Category id "99" yields no songs, which shows the empty panel with its own message.
        intent.putExtra("id", "99");
        SongByCatActivity none = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        waitFor(() -> shown(none.findViewById(R.id.fl_empty)));
        assertEquals("No songs found", text(none.findViewById(R.id.fl_empty), R.id.tv_empty_msg));

        // Swapping "/api" for "/none" sends every request to a path the server does not answer,
        // which shows the server error message.
        AppState.baseUrl = server.url().replace("/api", "/none");
        SongByCatActivity failed = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        waitFor(() -> shown(failed.findViewById(R.id.fl_empty)));
        assertEquals("Server error, please try again", text(failed.findViewById(R.id.fl_empty), R.id.tv_empty_msg));
        AppState.baseUrl = server.url();
        intent.putExtra("id", "1");
        // Offline, the message is shown without waiting, together with a button that opens the
        // downloads screen.
        goOffline();
        SongByCatActivity offline = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        assertEquals("Internet not connected", text(offline.findViewById(R.id.fl_empty), R.id.tv_empty_msg));
        click(offline.findViewById(R.id.btn_empty_downloads));
        assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
