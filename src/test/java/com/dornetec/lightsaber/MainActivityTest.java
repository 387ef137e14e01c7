/*
 * Drives the saber screen through TestDevice's fake accelerometer, sound pools and main looper.
 * The tests check igniting and retracting, swing and strike sounds chosen by force, thresholds
 * that follow sensitivity, settings applied on resume, the torch on a strike, and what pause
 * undoes. Each test starts without an interstitial. Readings are handled on the app's threads, so
 * results are awaited with waitFor rather than asserted at once. Readings are given in g², which
 * TestDevice turns into an x-axis value.
 */
package com.dornetec.lightsaber;

import static com.dornetec.lightsaber.TestDevice.STRIKES;
import static com.dornetec.lightsaber.TestDevice.SWINGS;
import static com.dornetec.lightsaber.TestDevice.ignite;
import static com.dornetec.lightsaber.TestDevice.playbacks;
import static com.dornetec.lightsaber.TestDevice.reading;
import static com.dornetec.lightsaber.TestDevice.sensorManager;
import static com.dornetec.lightsaber.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import com.dornetec.lightsaber.util.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application context, whose preferences the activity reads, so settings written here
     * reach the screen.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The interstitial sits in a static field that lives for the whole process, so each test
     * clears it first.
     */
    @Before
    public void noAdYet() throws ReflectiveOperationException {
        TestDevice.forgetAds();
    }

    /**
     * The saber image's layout height, which is 0 while the saber is retracted.
     */
    private static int height(MainActivity activity) {
        return activity.saberImage.getLayoutParams().height;
    }

    /**
     * The window's brightness from its layout attributes, compared with the value read before
     * ignition.
     */
    private static float brightness(MainActivity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /** Longer than the app's 200 ms between two swings. */
    private static final long SWING_DELAY = 250;

    @Test
    public void toggleIgnitesAndRetractsTheSaber() throws InterruptedException {
        MainActivity saber = TestDevice.startSaberScreen().get();
        Point size = new Point();
        saber.getWindowManager().getDefaultDisplay().getSize(size);
        float originalBrightness = brightness(saber);
        assertEquals(0, height(saber));

        saber.toggleButton.performClick();
        saber.toggleButton.performClick(); // ignored while the saber grows
        // The saber counts as fully out once the activity listens to the sensor and the window is
        // at full brightness.
        waitFor(() -> shadowOf(sensorManager()).hasListener(saber) && brightness(saber) == 1f);
        assertEquals(size.y + 500, height(saber));
        assertTrue(shadowOf(saber.toggleSoundPool).wasResourcePlayed(R.raw.on));
        // A loop value of -1 makes the idle hum repeat until it is stopped.
        assertEquals(-1, shadowOf(saber.idleSoundPool).getResourcePlaybacks(R.raw.idle).get(0).loop);
        assertEquals(View.INVISIBLE, saber.findViewById(R.id.hintText).getVisibility());
        // The share button is dimmed while the saber is out.
        assertEquals(0.25f, saber.findViewById(R.id.shareButton).getAlpha(), 0f);

        saber.toggleButton.performClick();
        // Retracting restores the brightness that was read before ignition.
        waitFor(() -> height(saber) == 0 && brightness(saber) == originalBrightness);
        assertFalse(shadowOf(sensorManager()).hasListener(saber));
        assertTrue(shadowOf(saber.toggleSoundPool).wasResourcePlayed(R.raw.off));
        assertEquals(View.VISIBLE, saber.findViewById(R.id.hintText).getVisibility());
    }

    @Test
    public void swingsPlayAnotherSoundEachTimeByForce() throws InterruptedException {
        MainActivity saber = TestDevice.startSaberScreen().get();
        ignite(saber);
        // Half range 19.6 gives a strike maximum of 12 g² and, at sensitivity 50, a strike
        // threshold of 8.8 g².
        reading(4f);
        // 4 g² is under the 8.8 g² strike threshold, so it counts as a swing.
        waitFor(() -> playbacks(saber.swingSoundPool, SWINGS).size() == 1);
        // Waits past the gap the app keeps between swings, so the second reading is not ignored.
        Thread.sleep(SWING_DELAY);
        // 7 g² is still under 8.8 g², so it is a second, stronger swing.
        reading(7f);
        waitFor(() -> playbacks(saber.swingSoundPool, SWINGS).size() == 2);

        List<ShadowSoundPool.Playback> swings = playbacks(saber.swingSoundPool, SWINGS);
        // The two playbacks are not assumed to be in any order, so the one with the lower rate is
        // taken as the weaker swing.
        ShadowSoundPool.Playback weak = swings.get(0).rate < swings.get(1).rate ? swings.get(0) : swings.get(1);
        ShadowSoundPool.Playback strong = weak == swings.get(0) ? swings.get(1) : swings.get(0);
        assertNotEquals(weak.soundId, strong.soundId);
        assertEquals(1f, strong.leftVolume, 0f);
        assertTrue(weak.leftVolume > 0.5f && weak.leftVolume < 0.7f);
        assertTrue(weak.rate > 0.8f && strong.rate < 1.3f);
        // Neither reading reached the strike threshold.
        assertTrue(playbacks(saber.strikeSoundPool, STRIKES).isEmpty());
    }

    /** Gives each playback its own stream ID, as a device does, and keeps the IDs stopped. */
    @Implements(SoundPool.class)
    public static class ShadowStreams extends ShadowSoundPool {
        /**
         * Stream IDs start at 101 for the first play, apart from sound IDs, so a stop can be
         * matched to the swing's stream.
         */
        private final AtomicInteger streams = new AtomicInteger(100);
        /**
         * Written from the app's threads while the test reads it, hence a copy-on-write list.
         */
        final List<Integer> stopped = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
            super._play(soundId, left, right, priority, loop, rate);
            return streams.incrementAndGet();
        }

        @Implementation
        protected void stop(int streamId) {
            stopped.add(streamId);
        }
    }

    @Test
    @Config(shadows = ShadowStreams.class)
    public void strikesStopTheSwingPlayAndVibrate() throws InterruptedException {
        MainActivity saber = TestDevice.startSaberScreen().get();
        ignite(saber);
        reading(4f);
        waitFor(() -> saber.swingStart != 0); // set once play has given the swing's stream
        // 10 g² is over the 8.8 g² strike threshold of sensitivity 50.
        reading(10f);
        waitFor(() -> playbacks(saber.strikeSoundPool, STRIKES).size() == 1);
        ShadowStreams swings = (ShadowStreams) shadowOf(saber.swingSoundPool);
        waitFor(() -> swings.stopped.contains(101)); // the swing's stream, not its sound
        Vibrator vibrator = (Vibrator) saber.getSystemService(Context.VIBRATOR_SERVICE);
        // The strike vibrates for 10 ms, since vibration is on by default.
        waitFor(() -> shadowOf(vibrator).getMilliseconds() == 10);
        // The strike adds no swing playback of its own.
        assertEquals(1, playbacks(saber.swingSoundPool, SWINGS).size());
    }

    @Test
    public void thresholdsFollowSensitivityAndTheFullRangeIsFoundOnce() throws InterruptedException {
        // Stored before the screen starts, because the activity reads its settings when it
        // resumes.
        AppSettings.setSensitivity(0, app);
        ActivityController<MainActivity> controller = TestDevice.startSaberScreen();
        MainActivity saber = controller.get();
        ignite(saber);
        reading(8f); // below the 10.8 g² threshold of sensitivity 0
        waitFor(() -> playbacks(saber.swingSoundPool, SWINGS).size() == 1);
        // 8 g² stays under the 12 g² strike maximum at half range, so the full range is not
        // assumed yet.
        assertFalse(AppSettings.isFullRangeAccelerometer(app));

        Thread.sleep(SWING_DELAY);
        // Over 1.1 x 12 g²: the sensor reports its full range of 4 g, a strike maximum of 48 g².
        reading(14f);
        assertTrue(AppSettings.isFullRangeAccelerometer(app));
        waitFor(() -> playbacks(saber.swingSoundPool, SWINGS).size() == 2);
        // At full range, 14 g² is under the strike threshold of sensitivity 0, so it is still a
        // swing.
        assertTrue(playbacks(saber.strikeSoundPool, STRIKES).isEmpty());

        // Pause and resume make the screen read the new sensitivity; pausing retracts the saber,
        // so it is ignited again.
        controller.pause();
        AppSettings.setSensitivity(100, app);
        controller.resume();
        ignite(saber);
        reading(8f); // over the 6.2 g² threshold of sensitivity 100 at full range
        waitFor(() -> playbacks(saber.strikeSoundPool, STRIKES).size() == 1);
    }

    @Test
    public void settingsReachTheSaberScreenOnResume() throws InterruptedException {
        ActivityController<MainActivity> main = TestDevice.startSaberScreen();
        MainActivity saber = main.get();
        // Robolectric only records the started intent, so the test builds the settings screen from
        // it.
        saber.findViewById(R.id.settingsButton).performClick();
        main.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(
                SettingsActivity.class, shadowOf(saber).getNextStartedActivity()).setup();
        SettingsActivity screen = settings.get();
        // Vibration is on by default, so one click turns it off.
        screen.findViewById(R.id.vibrationSwitch).performClick();
        screen.findViewById(R.id.colorRed).performClick();
        ((SeekBar) screen.findViewById(R.id.sensitivitySeekBar)).setProgress(100);
        assertEquals(100, AppSettings.getSensitivity(app));
        // The settings screen is torn down before the saber screen resumes, as when the user
        // returns from it.
        settings.pause().stop().destroy();
        main.resume();

        // The chosen colour is laid over the saber image in OVERLAY mode.
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.saber_red),
                PorterDuff.Mode.OVERLAY), saber.saberImage.getColorFilter());
        ignite(saber);
        reading(10f);
        waitFor(() -> playbacks(saber.strikeSoundPool, STRIKES).size() == 1);
        // Gives any vibration the strike would start time to arrive before checking that there was
        // none.
        Thread.sleep(50);
        assertEquals(0, shadowOf((Vibrator) saber.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void flashLightsTheTorchOnStrikeOnlyWhenOn() throws InterruptedException {
        // Flash is off by default, so this first screen registers no surface callback.
        ShadowSurfaceView.FakeSurfaceHolder noFlash = shadowOf(
                (SurfaceView) TestDevice.startSaberScreen().get().findViewById(R.id.cameraView)).getFakeSurfaceHolder();
        assertTrue(noFlash.getCallbacks().isEmpty()); // the camera is never opened

        AppSettings.setFlashEnabled(true, app);
        MainActivity saber = TestDevice.startSaberScreen().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
                (SurfaceView) saber.findViewById(R.id.cameraView)).getFakeSurfaceHolder();
        // Robolectric's fake holder never creates the surface, so the test calls each callback
        // itself to open the camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        Camera.Parameters camera = Camera.open(0).getParameters(); // the one the app opened
        ignite(saber);
        reading(10f);
        // The torch comes on for the strike and goes off again afterwards.
        waitFor(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getFlashMode()));
        waitFor(() -> Camera.Parameters.FLASH_MODE_OFF.equals(camera.getFlashMode()));
    }

    @Test
    public void resumeRaisesTheVolumeAndPauseStopsEverything() throws InterruptedException {
        ActivityController<MainActivity> controller = TestDevice.startSaberScreen();
        MainActivity saber = controller.get();
        AudioManager audio = (AudioManager) saber.getSystemService(Context.AUDIO_SERVICE);
        // Resume raises the music stream from 0 to a quarter of its maximum, using integer
        // division.
        int quarter = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        controller.pause().resume();
        assertEquals(quarter, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        float originalBrightness = brightness(saber);
        ignite(saber);
        waitFor(() -> brightness(saber) == 1f);
        // Pausing while lit retracts the saber, stops listening, restores brightness and unloads
        // the sounds.
        controller.pause();
        assertEquals(0, height(saber));
        assertFalse(shadowOf(sensorManager()).hasListener(saber));
        assertEquals(originalBrightness, brightness(saber), 0f);
        assertFalse(saber.soundsLoaded);
    }
}
