/*
 * Lists the user's locally stored playlists in a two-column grid and lets them add new ones.
 * Playlists come from PlaylistRepository into the playlists list, which the adapter wraps.
 * Creating a playlist through the dialog replaces that list's contents with what the repository
 * returns and notifies the adapter. Taps go through ApiHelper.openItem, which calls back the
 * ArtistClickListener to open the chosen playlist's songs. refreshEmptyState switches between the
 * grid and an empty-state panel, and the adapter also triggers it through onDataChanged.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorritix.android.DownloadActivity;
import com.dorritix.android.OfflineMusicActivity;
import com.dorritix.android.R;
import com.dorritix.android.SongByMyPlaylistActivity;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.PlaylistRepository;

import app.ui.adapter.PlaylistAdapter;
import app.ui.listener.ArtistClickListener;
import app.ui.listener.ItemClickListener;
import app.ui.model.Playlist;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {

    private SearchView searchView;
    /**
     * Backing list shared with the adapter. It is refilled in place rather than replaced, so the
     * adapter keeps seeing the same object.
     */
    private ArrayList<Playlist> playlists;
    private android.widget.Button addButton;
    private RecyclerView playlistView;
    private PlaylistRepository playlistStore;
    private ApiHelper songHelper;
    private FrameLayout emptyContainer;
    private PlaylistAdapter playlistAdapter;


    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(query);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };


    public MyPlaylistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistStore = new PlaylistRepository(getActivity());
        songHelper = new ApiHelper(getActivity(), new ArtistClickListener() {
            @Override
            public void onItemClick(int position, String title) {
                Intent songsIntent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                // The whole Playlist item from the adapter goes in as the extra, which requires
                // Playlist to be Parcelable or Serializable.
                songsIntent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(songsIntent);
            }
        });

        playlists = new ArrayList<>();
        // Loaded from the repository once per view creation.
        playlists.addAll(playlistStore.getPlaylists(true));
        addButton = (android.widget.Button) rootView.findViewById(R.id.button_add_myplaylist);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);

        playlistView = (RecyclerView) rootView.findViewById(R.id.rv_myplaylist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistView.setLayoutManager(gridLayoutManager);
        playlistView.setItemAnimator(new DefaultItemAnimator());
        playlistView.setHasFixedSize(true);
        playlistView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        // onDataChanged lets the adapter report changes to its data, so the empty panel stays in
        // step with the list.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                songHelper.openItem(position, "");
            }

            @Override
            public void onDataChanged() {
                refreshEmptyState();
            }
        }, true);
        playlistView.setAdapter(playlistAdapter);

        refreshEmptyState();
        setHasOptionsMenu(true);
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
     * Opens a dialog with a name field. Add saves a non-blank name and closes the dialog, while
     * the close icon only dismisses it.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final android.widget.EditText nameInput = (android.widget.EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        android.widget.Button btnAdd = (android.widget.Button) dialog.findViewById(R.id.button_addplay_add);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only names are ignored and the dialog stays open. A valid name is
                // passed untrimmed, so " Rock " is stored with its spaces.
                if (!nameInput.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // createPlaylist returns the updated list, whose contents replace those of
                    // playlists before the adapter is notified.
                    playlists.addAll(playlistStore.createPlaylist(nameInput.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    refreshEmptyState();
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
        // The size is set after show(), so the full-width, wrap-height layout applies to the
        // displayed window.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The keyboard request is posted so that it runs after the dialog has been shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(nameInput, 0);
                nameInput.requestFocus();
            }
        });
    }

    /**
     * The empty panel has no retry button, but it links to downloads and to the offline music
     * library.
     */
    private void refreshEmptyState() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
            // Clearing first stops repeated calls, such as one per adapter data change, from
            // stacking panels.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView txtError = (TextView) layout.findViewById(R.id.tv_empty_msg);
            txtError.setText(getString(R.string.err_no_playlist_found));

            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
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
