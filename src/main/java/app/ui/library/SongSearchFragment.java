package app.ui.library;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;

import okhttp3.RequestBody;

/**
 * The songs found for AppState.searchQuery, page by page.
 */
public class SongSearchFragment extends PagedSongsFragment {

    @Override
    RequestBody request(ApiHelper helper, int page) {
        return helper.buildRequest("song_search", page, "", "", AppState.searchQuery, "song", "", "", "", "", "", "",
                "", "", "", AppState.user.getId(), "", null);
    }

    @Override
    String category() {
        return "search";
    }
}
