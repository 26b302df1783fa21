/*
 * Shows the user's playlists from PlaylistRepository in a two-column grid, lets the user add one
 * through a dialog, and opens a playlist's songs when a row is tapped. onCreateView builds the
 * repository, fills the fragment's playlists list and attaches an adapter over it. Later reloads
 * clear and refill that same list from the repository and notify the adapter: on becoming visible,
 * on each resume after the first, and after a playlist is created. The adapter's onDataChanged
 * callback and each successful add call updateEmptyState to switch between the grid and an empty
 * panel. A search menu item filters the adapter on submit and reruns the filter when cleared.
 */
package app.ui.library;

import android.app.Dialog;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.R;
import com.dorritix.android.SongByOFFPlaylistActivity;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.PlaylistRepository;

import app.ui.adapter.PlaylistAdapter;
import app.ui.listener.ItemClickListener;
import app.ui.listener.ArtistClickListener;
import app.ui.model.Playlist;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {
    private RecyclerView playlistRecyclerView;
    private Button addPlaylistButton;
    private PlaylistAdapter playlistAdapter;
    /**
     * The one list instance given to the adapter; every reload refills it in place instead of
     * assigning a new list.
     */
    private ArrayList<Playlist> playlists;
    private ApiHelper playlistHelper;
    private PlaylistRepository playlistRepository;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    /**
     * Marks that the first onResume has passed, so only later resumes reload from the repository.
     */
    private Boolean dataLoaded = false;

    public static PlaylistFragment newInstance(int page) {
        PlaylistFragment playlistFragment = new PlaylistFragment();
        return playlistFragment;
    }

    /**
     * Opens a dialog with no title and a name field. Add with non-blank text stores the playlist
     * and refreshes the grid; Close only dismisses.
     */
    private void showAddPlaylistDialog(){
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);
        Button addPlay = dialog.findViewById(R.id.button_addplay_add);
        addPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input, such as three spaces, is ignored and the dialog stays open;
                // otherwise the untrimmed text is passed, so " Rock " goes to the repository with
                // its spaces.
                if (!editText.getText().toString().trim().isEmpty()){

                    playlists.clear();
                    // The list createPlaylist returns becomes the whole content of playlists,
                    // after which the adapter and the empty panel are refreshed.
                    playlists.addAll(playlistRepository.createPlaylist(editText.getText().toString(), false));
                    Toast.makeText(getContext(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Sizing is applied after show, making the dialog span the screen width and wrap its
        // content height.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Handler handler = new Handler();
        // Posting defers focus and the soft keyboard request until after the current work on this
        // thread, including the dialog's show, has run, so the field is on screen when the
        // keyboard is asked for.
        handler.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
            }
        });
    }

    /**
     * Shows either the grid or a "no playlist" panel; it is also called from the adapter's
     * onDataChanged. The panel is rebuilt each time, and removeAllViews keeps repeated calls from
     * stacking panels. Only the downloads button stays visible on it.
     */
    private void updateEmptyState(){
        if (playlists.size() > 0) {
            playlistRecyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else {
            playlistRecyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater1.inflate(R.layout.layout_err_nodata, null);
            TextView textView = emptyView.findViewById(R.id.tv_empty_msg);
            textView.setText(getString(R.string.err_no_playlist_found));
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyView.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
            emptyView.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);

            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads whenever the page becomes visible, but only once onCreateView has built the
        // adapter and the list.
        if (isVisibleToUser && playlistAdapter != null){
            playlists.clear();
            playlists.addAll(playlistRepository.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume(){
        // The first resume follows onCreateView, which has just loaded the list
        if (dataLoaded && playlistAdapter != null){
            // Clear then addAll keeps the list instance the adapter was given, so changes stored
            // while the fragment was paused show up on return.
            playlists.clear();
            playlists.addAll(playlistRepository.getPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
        }else
            dataLoaded = true;

        super.onResume();
    }

    /**
     * Filtering happens on submit or clear, only while the search view is expanded. Returning true
     * marks the submit as handled here. Returning false from text change leaves typing to the
     * SearchView's default handling.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            if (playlistAdapter != null && !searchView.isIconified()){
                playlistAdapter.getFilter().filter(s);
                playlistAdapter.notifyDataSetChanged();
            }

            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // An emptied query submits the empty string, so the filter runs again with no text.
            if (s.isEmpty())
                onQueryTextSubmit(s);
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items the activity or other fragments put in this menu, so it holds
        // what menu_search defines.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_my_playlist, container, false);
        // The repository is created first because the initial load, every reload and the add
        // dialog all read it.
        playlistRepository = new PlaylistRepository(getContext());

        // The listener given to ApiHelper opens SongByOFFPlaylistActivity with the adapter's
        // playlist object at that position as the "item" extra.
        playlistHelper = new ApiHelper(getContext(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String name) {
                Intent intent = new Intent(getContext(), SongByOFFPlaylistActivity.class);
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        // Loaded before the adapter is built, so the first layout and the first updateEmptyState
        // call see the stored playlists.
        playlists.addAll(playlistRepository.getPlaylists(false));

        addPlaylistButton = rootView.findViewById(R.id.button_add_myplaylist);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        playlistRecyclerView = rootView.findViewById(R.id.rv_myplaylist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        playlistRecyclerView.setLayoutManager(gridLayoutManager);
        playlistRecyclerView.setItemAnimator(new DefaultItemAnimator());
        playlistRecyclerView.setHasFixedSize(true);
        // Turns off nested scrolling for the grid, so it does not dispatch nested scroll events to
        // a scrolling parent.
        playlistRecyclerView.setNestedScrollingEnabled(false);

        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });
        // Row taps go to playlistHelper.openItem, and onDataChanged keeps the empty panel in step
        // with what the adapter reports.
        playlistAdapter = new PlaylistAdapter(getContext(), playlists, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playlistHelper.openItem(position, "");
            }

            @Override
            public void onDataChanged() {
                updateEmptyState();
            }
        }, false);
        playlistRecyclerView.setAdapter(playlistAdapter);
        // Runs once here so an empty repository shows the panel straight away, before any adapter
        // callback.
        updateEmptyState();
        // Without this, onCreateOptionsMenu is not called for this fragment and the search item
        // never appears.
        setHasOptionsMenu(true);
        return rootView;
    }
}
