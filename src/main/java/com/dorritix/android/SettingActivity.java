/*
 * Binds one switch to AppState.isUpdateCheckEnabled. The switch starts from the current value, and
 * each toggle writes the new value back and saves AppState at once.
 */
package com.dorritix.android;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.dorritix.utils.AppState;

/**
 * The user's settings: whether the app looks for a new version at start.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        SwitchCompat updateCheck = findViewById(R.id.switch_update_check);
        // The checked state is set before the listener is attached, so the initial value does not
        // trigger a save.
        updateCheck.setChecked(AppState.isUpdateCheckEnabled);
        updateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                AppState.isUpdateCheckEnabled = checked;
                AppState.save(SettingActivity.this);
            }
        });
    }
}
