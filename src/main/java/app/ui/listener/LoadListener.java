package app.ui.listener;

import java.util.ArrayList;

/**
 * Told when a request for a list starts and what it returned: result "1" when the answer parsed,
 * else "0"; the server's success ("-1" unauthorised, "-2" blocked) and its message.
 */
public interface LoadListener<T> {
    void onStart();

    void onResult(String result, String success, String message, ArrayList<T> items);
}
