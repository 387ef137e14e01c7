package com.dornetec.lightsaber;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;

import com.dornetec.lightsaber.admob.InterstitialManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The device parts that the tests drive, from Robolectric's shadows. */
final class TestDevice {
    /** Maximum range of the test accelerometer: 4 g. */
    static final float RANGE = 39.2f;

    static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Adds an accelerometer and starts the saber screen. */
    static ActivityController<MainActivity> startSaberScreen() {
        return startSaberScreen(Robolectric.buildActivity(MainActivity.class));
    }

    static ActivityController<MainActivity> startSaberScreen(ActivityController<MainActivity> controller) {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setMaximumRange(RANGE);
        shadowOf(sensorManager()).addSensor(accelerometer);
        return controller.setup();
    }

    /** Presses the toggle button and waits until the saber is fully out and listening. */
    static void ignite(MainActivity activity) throws InterruptedException {
        activity.toggleButton.performClick();
        waitFor(() -> shadowOf(sensorManager()).hasListener(activity));
    }

    /** Sends a reading of the given squared acceleration in g² along the x axis. */
    static void reading(float squaredG) {
        float x = (float) Math.sqrt(squaredG * 96.17039f);
        Sensor accelerometer = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{x, 0, 0}).build());
    }

    static List<ShadowSoundPool.Playback> playbacks(SoundPool pool, int... resources) {
        List<ShadowSoundPool.Playback> playbacks = new ArrayList<>();
        for (int resource : resources)
            playbacks.addAll(shadowOf(pool).getResourcePlaybacks(resource));
        return playbacks;
    }

    static final int[] SWINGS = {R.raw.swing1, R.raw.swing2, R.raw.swing3, R.raw.swing4, R.raw.swing5,
            R.raw.swing6, R.raw.swing7, R.raw.swing8, R.raw.swing9};
    static final int[] STRIKES = {R.raw.strike1, R.raw.strike2, R.raw.strike3, R.raw.strike4};

    /** Lets the app's threads run, with the main looper idled, until done holds or 5 s pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !holds(done); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(holds(done));
    }

    /** The shadows' lists are not made for reading while the app's threads add to them. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (ConcurrentModificationException e) {
            return false;
        }
    }

    /** The interstitial is kept for the app's process; each test starts with none. */
    static void forgetAds() throws ReflectiveOperationException {
        Field ad = InterstitialManager.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        ad.set(null, null);
    }
}
