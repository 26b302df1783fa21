/*
 * The send button reads the text box at the moment of each tap and hands it to send. send posts it
 * as the message field of a "suggestion" request, together with the logged-in user's id, and the
 * answer comes back in a callback that shows a toast and may close the screen.
 */
package com.dorritix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;

import app.listener.FetchCallback;
import app.network.ServerStatusTask;

/**
 * Sends the user's suggestion to the server and shows its answer; an accepted one closes the
 * screen.
 */
public class SuggestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        // The text is read inside the click listener, so what goes out is whatever was typed up to
        // the tap; an empty text is sent as it is, with no check here.
        final EditText text = findViewById(R.id.et_suggestion);
        findViewById(R.id.btn_suggestion_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(text.getText().toString());
            }
        });
    }

    private void send(String suggestion) {
        new ServerStatusTask(new FetchCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String success, String message) {
                // The server's own message shows only when result is "1"; any other result shows
                // the fixed server-error string.
                Toast.makeText(SuggestionActivity.this, result.equals("1") ? message : getString(R.string.err_server),
                        Toast.LENGTH_SHORT).show();
                // Closing depends on success alone, so an answer with any other success leaves the
                // screen open for another try.
                if (success.equals("1")) {
                    finish();
                }
            }
        }, new ApiHelper(this).buildRequest("suggestion", 0, "", "", "", "", "", "", "", suggestion, "", "", "", "",
                "", AppState.user.getId(), "", null)).execute();
    }
}
