/*
 * Lists the songs the server finds for AppState.searchQuery. The PagedSongsFragment base calls
 * request for each page it needs and category for the name the played queue is filed under.
 */
package app.ui.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritix.android.MainActivity;
import com.dorritix.android.R;
import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;

import okhttp3.RequestBody;

/**
 * The songs found for AppState.searchQuery, page by page.
 */
public class SongSearchFragment extends PagedSongsFragment {

    /**
     * The cast means this fragment only works inside MainActivity, and the title is set before the
     * base builds its view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    RequestBody request(ApiHelper helper, int page) {
        // The search text goes in the fifth argument with type "song", and the page number is
        // passed through unchanged.
        return helper.buildRequest("song_search", page, "", "", AppState.searchQuery, "song", "", "", "", "", "", "",
                "", "", "", AppState.user.getId(), "", null);
    }

    @Override
    String category() {
        return "search";
    }
}
