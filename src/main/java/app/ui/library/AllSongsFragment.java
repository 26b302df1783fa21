/*
 * Supplies the page request and the category key to the shared paged song list, which loads, shows
 * and plays the songs.
 */
package app.ui.library;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;

import okhttp3.RequestBody;

/**
 * All songs of the server, page by page.
 */
public class AllSongsFragment extends PagedSongsFragment {

    @Override
    RequestBody request(ApiHelper helper, int page) {
        // Asks for "song_list" with the page number and AppState.user's id, leaving the other
        // fields empty.
        return helper.buildRequest("song_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "",
                AppState.user.getId(), "", null);
    }

    @Override
    String category() {
        // This key identifies the list in AppState.currentCategory.
        return "all";
    }
}
