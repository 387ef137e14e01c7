/*
 * Stores each user setting under its own key in a private preferences file named "settings",
 * fetched again on each call. When a key was never written, the getters return defaults: vibration
 * on, flash off, sensitivity 50, a blue saber and full-range accelerometer off. Setters use apply,
 * so a new value is seen by the next read at once and reaches disk in the background.
 */
package com.dornetec.lightsaber.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.dornetec.lightsaber.R;

/**
 * The user's settings, kept in the app's shared preferences.
 */
public class AppSettings {
    private static final String PREFERENCES = "settings";
    private static final String VIBRATION = "vibration";
    private static final String FLASH = "flash";
    private static final String SENSITIVITY = "sensitivity";
    private static final String SABER_COLOR = "saberColor";
    private static final String FULL_RANGE_ACCELEROMETER = "fullRangeAccelerometer";

    /**
     * Every accessor goes through this method, so all of them share the one MODE_PRIVATE file.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean getVibration(Context context) {
        return preferences(context).getBoolean(VIBRATION, true);
    }

    public static void setVibration(boolean value, Context context) {
        preferences(context).edit().putBoolean(VIBRATION, value).apply();
    }

    public static boolean isFlashEnabled(Context context) {
        return preferences(context).getBoolean(FLASH, false);
    }

    public static void setFlashEnabled(boolean value, Context context) {
        preferences(context).edit().putBoolean(FLASH, value).apply();
    }

    //0 to 100
    public static int getSensitivity(Context context) {
        // 50 is the midpoint of the range, and nothing here clamps a stored value to 0 to 100.
        return preferences(context).getInt(SENSITIVITY, 50);
    }

    public static void setSensitivity(int value, Context context) {
        preferences(context).edit().putInt(SENSITIVITY, value).apply();
    }

    public static int getSaberColor(Context context) {
        // The default is resolved from the colour resource on each read, so an unset colour equals
        // the blue button's colour that SettingsActivity compares against.
        return preferences(context).getInt(SABER_COLOR, ContextCompat.getColor(context, R.color.saber_blue));
    }

    public static void setSaberColor(int value, Context context) {
        preferences(context).edit().putInt(SABER_COLOR, value).apply();
    }

    public static boolean isFullRangeAccelerometer(Context context) {
        return preferences(context).getBoolean(FULL_RANGE_ACCELEROMETER, false);
    }

    public static void setFullRangeAccelerometer(boolean value, Context context) {
        preferences(context).edit().putBoolean(FULL_RANGE_ACCELEROMETER, value).apply();
    }
}
