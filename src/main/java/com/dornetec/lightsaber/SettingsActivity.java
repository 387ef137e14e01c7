/*
 * Shows four controls tied to the stored settings. Each control is set from AppSettings before its
 * listener is attached, so filling it in does not write the value back, and every later change is
 * written through AppSettings at once. If flash is turned on without the camera permission, the
 * permission is requested instead of the setting being saved. onRequestPermissionsResult then sets
 * both the switch and the stored value from the answer.
 */
package com.dornetec.lightsaber;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dornetec.lightsaber.util.AppSettings;

/**
 * Vibration, flash, sensitivity and saber colour. Each change is saved at once; the saber screen
 * applies them when it resumes.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * This request code is matched in onRequestPermissionsResult, so only the answer to the camera
     * request changes the flash setting.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    /**
     * COLOR_BUTTONS and COLORS are parallel arrays: index i pairs a radio button with its colour
     * resource, so both must keep the same order and length.
     */
    private static final int[] COLOR_BUTTONS = {R.id.colorBlue, R.id.colorGreen, R.id.colorRed, R.id.colorPurple};
    private static final int[] COLORS = {R.color.saber_blue, R.color.saber_green, R.color.saber_red, R.color.saber_purple};

    /**
     * Kept as a field because the permission answer arrives later in onRequestPermissionsResult,
     * which has to set this switch.
     */
    private CompoundButton flashSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        CompoundButton vibrationSwitch = findViewById(R.id.vibrationSwitch);
        // Setting the state before adding the listener means this first setChecked does not save
        // anything.
        vibrationSwitch.setChecked(AppSettings.getVibration(this));
        vibrationSwitch.setOnCheckedChangeListener((button, checked) -> AppSettings.setVibration(checked, this));

        flashSwitch = findViewById(R.id.flashSwitch);
        flashSwitch.setChecked(AppSettings.isFlashEnabled(this));
        // When the permission is missing, the switch already shows as checked but nothing is
        // stored until the answer arrives.
        flashSwitch.setOnCheckedChangeListener((button, checked) -> {
            // The camera light needs the camera permission, asked for when flash is turned on.
            if (checked && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                // Return without saving; the stored value is written once the permission answer
                // comes in.
                return;
            }
            AppSettings.setFlashEnabled(checked, this);
        });

        SeekBar sensitivitySeekBar = findViewById(R.id.sensitivitySeekBar);
        // Progress is stored as is, in the 0 to 100 range noted in AppSettings, and every step of
        // a drag is saved.
        sensitivitySeekBar.setProgress(AppSettings.getSensitivity(this));
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every progress change, including ones made from code such as
                // setProgress(100) in the tests, not only changes made by the user.
                AppSettings.setSensitivity(progress, SettingsActivity.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        RadioGroup colorGroup = findViewById(R.id.colorGroup);
        // The saved colour is an ARGB int, not a resource ID, so the loop resolves each resource
        // and compares ints; if none matches, no button is checked.
        int saberColor = AppSettings.getSaberColor(this);
        for (int i = 0; i < COLORS.length; i++) {
            if (ContextCompat.getColor(this, COLORS[i]) == saberColor)
                colorGroup.check(COLOR_BUTTONS[i]);
        }
        // Maps the checked button back to its colour through the shared index; an ID missing from
        // COLOR_BUTTONS, such as -1 when the group is cleared, saves nothing.
        colorGroup.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < COLOR_BUTTONS.length; i++) {
                if (COLOR_BUTTONS[i] == checkedId)
                    AppSettings.setSaberColor(ContextCompat.getColor(this, COLORS[i]), this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes are left to the superclass alone.
        if (requestCode != CAMERA_PERMISSION_REQUEST)
            return;
        // An empty grantResults, as when the request is cancelled, counts as a refusal.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // A refusal leaves flash off.
        flashSwitch.setChecked(granted);
        // Saved directly as well, because setChecked fires the listener only when the state
        // actually changes.
        AppSettings.setFlashEnabled(granted, this);
    }
}
