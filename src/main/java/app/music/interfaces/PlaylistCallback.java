package app.music.interfaces;

import app.music.item.Playlist2;

import java.util.ArrayList;

/**
 * Told when a request for server playlists starts and what it returned: result "1" when the
 * answer parsed, else "0"; the server's success ("-1" unauthorised) and its message.
 */
public interface PlaylistCallback {
    void onStart();

    void onEnd(String result, String success, String message, ArrayList<Playlist2> playlists);
}
