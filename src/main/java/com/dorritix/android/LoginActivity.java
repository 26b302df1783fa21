/*
 * Sends the email and password from the form in a "login" request on an ApiTask. The read method
 * builds a User from the answer, and onPostExecute acts on it on the main thread. Only when the
 * server's success is "1" and a user was read is the user stored in AppState, marked logged in and
 * saved, and the screen closed.
 */
package com.dorritix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorritix.utils.ApiHelper;
import com.dorritix.utils.AppState;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ApiTask;
import app.ui.model.User;

/**
 * Signs in with email and password, checked by the server. The user is then kept in AppState and
 * saved; the server's message is shown either way.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText email = findViewById(R.id.et_login_email);
        final EditText password = findViewById(R.id.et_login_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed of surrounding spaces, while the password is sent exactly
                // as typed.
                login(email.getText().toString().trim(), password.getText().toString());
            }
        });
    }

    private void login(String email, String password) {
        new ApiTask(new ApiHelper(this).buildRequest("login", 0, "", "", "", "", email, password, "", "", "", "",
                "", "", "", "", "", null)) {
            // Stays null unless read ran on the answer, which the success check below relies on.
            private User user;

            @Override
            protected void read(JSONObject entry) throws JSONException {
                user = new User(entry.getString("id"), entry.getString("name"), entry.getString("email"));
            }

            @Override
            protected void onPostExecute(String result) {
                // Any result but "1" shows only the generic server error, and nothing is stored.
                if (!result.equals("1")) {
                    Toast.makeText(LoginActivity.this, R.string.err_server, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The server's message is shown even when it refused the sign-in. For example,
                // success "0" shows its text but keeps this screen open.
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                if (success.equals("1") && user != null) {
                    AppState.user = user;
                    AppState.isLoggedIn = true;
                    AppState.save(LoginActivity.this);
                    finish();
                }
            }
        }.execute();
    }
}
