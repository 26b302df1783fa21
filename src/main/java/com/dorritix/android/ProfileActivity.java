/*
 * Fills two text views with the name and email of AppState.user. They are read once in onCreate,
 * so a later change of user only shows when the screen is opened again.
 */
package com.dorritix.android;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorritix.utils.AppState;

/**
 * The signed-in user's name and email.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ((TextView) findViewById(R.id.tv_profile_name)).setText(AppState.user.getName());
        ((TextView) findViewById(R.id.tv_profile_email)).setText(AppState.user.getEmail());
    }
}
