package com.dornetec.lightsaber;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dornetec.lightsaber.admob.InterstitialManager;
import com.dornetec.lightsaber.util.AppSettings;
import com.dornetec.lightsaber.util.CameraPreview;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows a lightsaber image. While the saber is out it reads the accelerometer and sorts each
 * reading into a swing or a strike, which sets the sound, vibration and camera flash.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * This is 9.80665 squared. Dividing x²+y²+z² by it gives squared acceleration in g² units, so
     * a phone at rest reads about 1.
     */
    private static final float GRAVITY_EARTH_SQUARED = 96.17039f; //square of earth gravity value

    //Load Interstitial ad interval
    private static final long MIN_LOAD_INTERVAL = 3000;//3 seconds

    //minimum time between two interstitial ads
    private static final long MIN_AD_INTERVAL = 60000;//1 minute

    //thresholds compared with the squared acceleration relative to the squared earth gravity
    private float MIN_SWING_FORCE = 2.3f; //a swinging acceleration value relative to earth gravity's acceleration
    /**
     * In squared-g units, 81 is a 9 g reading and 196 is 14 g. initializeAcclerometerParameters
     * overwrites both on every resume, based on the sensor range.
     */
    private float MIN_STRIKE_FORCE = 81f; //a hitting acceleration value relative to earth gravity's acceleration
    private float MAX_STRIKE_FORCE = 196f;

    //animation parameters
    private static final long SWING_DELAY = 200; //millisecond to wait between two accelerated sweep gesture
    /**
     * A swing stronger than the last one played may cut in after 50 ms instead of waiting the full
     * SWING_DELAY.
     */
    private static final long SWING_OVERRIDE_DELAY = 50;
    /**
     * Minimum gap between two strike sounds. Readings inside the gap still stop the swing sound.
     */
    private static final long STRIKE_DELAY = 100;

    private static final float MIN_STRIKE_VOLUME = 0.3f;
    private static final float MAX_SOUND_VOLUME = 1f;

    /**
     * Swing playback rate is mapped linearly from 0.8 at MIN_SWING_FORCE up to 1.3 at
     * MIN_STRIKE_FORCE.
     */
    private static final float MAX_PLAY_RATE = 1.3f;
    private static final float MIN_PLAY_RATE = 0.8f;
    private static final float MIN_SWING_VOLUME = 0.5f;

    /**
     * The loop runs steps 0..40, which is 41 sleeps of STEP_SLEEP, so a full grow or shrink takes
     * at least about 205 ms.
     */
    private static final int SABER_STEPS = 40; //number of animation steps to finish growing or shrinking the saber image
    private static final long STEP_SLEEP = 5; //waiting time between two animation steps in millisecond
    private static final long FLASH_ON_TIME = 200;

    ImageView saberImage;
    Button toggleButton;
    private ImageButton shareButton;
    private ImageButton moreButton;
    private ImageButton settingsButton;
    private TextView hintText;

    SoundPool idleSoundPool;
    SoundPool swingSoundPool;
    ArrayList<Integer> swingSoundList;
    /**
     * Index into swingSoundList, not a SoundPool sound ID.
     */
    int activeSwingSound = 0;
    /**
     * Stream ID that play returned for the last swing. resetSwing stops it.
     */
    int swingStream = 0;

    boolean soundsLoaded = false;
    SoundPool strikeSoundPool;
    ArrayList<Integer> strikeSoundList;
    int activeStrikeSound = 0;
    SoundPool toggleSoundPool;

    int mScreenHeight = 0;

    /**
     * Set on the UI thread and cleared by the animation thread. While true, toggle clicks are
     * ignored.
     */
    private boolean saberToggling = false;
    private boolean processingEvent = false;

    /**
     * Random-walks around originalScale and is kept within ±2% of it.
     */
    private double mScale; //a value to scale the saber image when an accelerometer event fired
    private double originalScale;
    private float originalBrightness;
    private Vibrator mVib;

    boolean vibrationEnabled = false;
    private SensorManager mSensorManager;
    private Random mRandom;

    boolean mFullRangeAccelerometer = false;

    private long mLastAdTime;
    long swingStart = 0;
    long strikeStart = 0;

    private SurfaceView cameraView;
    private CameraPreview mPreview;

    private boolean isFlashEnabled = false;
    private boolean flashOn = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the ad clock here stops onResume from showing a second ad within a minute of
        // the one requested below.
        mLastAdTime = System.currentTimeMillis();
        InterstitialManager.showAd(true); //Load ads on MainACtivity creation
        setContentView(R.layout.activity_main);

        //------- VERSION COMPATIBILITY --------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //Translucent settings
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            getWindow().setAttributes(winParams);
            // Lets the layout extend under the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.black));
            }
        }

        saberImage = findViewById(R.id.saberImage);
        toggleButton = findViewById(R.id.toggleButton);
        shareButton = findViewById(R.id.shareButton);
        moreButton = findViewById(R.id.moreapps);
        settingsButton = findViewById(R.id.settingsButton);
        hintText = findViewById(R.id.hintText);
        cameraView = findViewById(R.id.cameraView);

        toggleButton.setOnClickListener(view -> {
            if(saberToggling)
                return;

            // A height of 0 means the saber is hidden, so a click shows it; any other height hides
            // it.
            toggleSaber(saberImage.getLayoutParams().height == 0);
        });

        settingsButton.setOnClickListener(view -> {
            // Blocks a second launch from a double tap. onResume enables the button again.
            settingsButton.setEnabled(false);
            startActivity(new Intent(this, SettingsActivity.class));
        });

        shareButton.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, MenuActivity.APP_URL);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
        });

        moreButton.setOnClickListener(view -> {
            try {
                // Tries the store app first. If no activity handles that link, it falls back to
                // the browser link, and then to a toast.
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.market_developer_url))));
            } catch (ActivityNotFoundException e) {
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.browser_developer_url))));
                } catch (Exception ex) {
                    Toast.makeText(this, "Could not load developer page", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Load font
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/starjedi.ttf");
        hintText.setTypeface(font);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause releases every pool and clears soundsLoaded, so this reloads them on each
        // resume.
        loadSounds(); //load sound resources. assign soundsLoaded as true after loading them all and not re-load them if already loaded

        //Show Interstitial ad only if enough time passed since the last ad
        if (System.currentTimeMillis() - mLastAdTime >= MIN_AD_INTERVAL) //show ad only if the last ad was more than a minute ago
        {
            mLastAdTime = System.currentTimeMillis();
            InterstitialManager.showAd(true);
        }

        isFlashEnabled = AppSettings.isFlashEnabled(this);
        flashOn = false;

        // The camera preview is created once and kept across resumes. It is never created while
        // the flash setting is off.
        if(isFlashEnabled && mPreview == null)
            mPreview = new CameraPreview(this, cameraView);

        //detecting sensor
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // mSensorManager and mFullRangeAccelerometer must be set before the thresholds are
        // computed, because initializeAcclerometerParameters reads both.
        mFullRangeAccelerometer = AppSettings.isFullRangeAccelerometer(this);
        initializeAcclerometerParameters();

        //re-set buttons to visible
        shareButton.setAlpha(0.7f);
        moreButton.setAlpha(0.7f);
        settingsButton.setAlpha(0.7f);

        settingsButton.setEnabled(true);

        hintText.setVisibility(View.VISIBLE);

        mRandom = new Random(); //random number generator

        originalScale = saberImage.getScaleX();
        mScale = originalScale;

        //Shared Preferences - get vibration settings
        vibrationEnabled = AppSettings.getVibration(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC); //audio volume modifies the music stream

        try{
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Raises the music stream to at least a quarter of its maximum and never lowers it.
            // For a maximum of 15, anything below 3 becomes 3.
            int quarterVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/ 4;

            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(currentVolume < quarterVolume)
            {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, quarterVolume, 0);
            }
        }
        catch(Exception ex)
        {
            Log.e("LightSaber", "Unable to rise volume");
        }

        //remember the current window brightness to restore it later
        originalBrightness = getWindow().getAttributes().screenBrightness;
        mVib = (Vibrator) getSystemService(VIBRATOR_SERVICE); //get vibration system service to vibrate the phone later in the code

        //get screen height
        Display d = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getSize(size);
        // Target height of the fully grown saber. It is 500 px taller than the display, e.g. 1920
        // + 500 = 2420.
        mScreenHeight = size.y + 500; //the window ist more than the actual height - use emprirical value :)

        saberImage.clearColorFilter();
        int saberColor = AppSettings.getSaberColor(this);
        saberImage.setColorFilter(saberColor, PorterDuff.Mode.OVERLAY);
    }

    //toggle (show, hide) the lightsaber by animating with changing its height
    private void toggleSaber(boolean show) {
        //important: animation and sleep operation should be kept in seperated threads not to freeze the user interface/screen while animation

        saberToggling = true;
        if (show) //show saber
        {
            shareButton.setAlpha(0.25f);
            moreButton.setAlpha(0.25f);
            settingsButton.setAlpha(0.25f);
            hintText.setVisibility(View.INVISIBLE);

            Thread saber = new Thread(() -> {
                // Plays sound ID 1, the first sound loaded into toggleSoundPool (R.raw.on). This
                // relies on the pool numbering sounds from 1 in load order.
                toggleSoundPool.play(1, 0.2f, 0.2f, 1, 0, 1);
                for (int i = 0; i <= SABER_STEPS; i++) {
                    // Multiplying before dividing makes the last step land exactly on
                    // mScreenHeight. For 2420, step 20 gives 1210.
                    int height = mScreenHeight * i / SABER_STEPS;
                    this.runOnUiThread(() -> {
                        ViewGroup.LayoutParams params = saberImage.getLayoutParams();
                        params.height = height;
                        saberImage.setLayoutParams(params);
                    });

                    try {
                        Thread.sleep(STEP_SLEEP);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                saberToggling = false; //remove condition which prevents toggle button from being clicked
                // Loop count -1 repeats the idle hum until autoPause.
                idleSoundPool.play(1, 0.15f, 0.15f, 1, -1, 1f);
                // The listener is registered only after the saber is fully out, so swings and
                // strikes cannot fire while it grows.
                mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

                this.runOnUiThread(() -> {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Full brightness while the saber is shown. It is restored on hide and in
                    // onPause.
                    lp.screenBrightness = 1f;
                    getWindow().setAttributes(lp);
                });
            });
            saber.start();
        } else //hide saber
        {
            shareButton.setAlpha(0.7f);
            moreButton.setAlpha(0.7f);
            settingsButton.setAlpha(0.7f);
            hintText.setVisibility(View.VISIBLE);

            Thread saber = new Thread(() -> {
                // Unregistered before shrinking, so no swing or strike sound plays during
                // retraction.
                mSensorManager.unregisterListener(this);
                toggleSoundPool.play(2, 0.2f, 0.2f, 1, 0, 1);
                for (int i = 0; i <= SABER_STEPS; i++) {
                    // Counts down from mScreenHeight to 0 at step 40.
                    int height = mScreenHeight - (mScreenHeight * i / SABER_STEPS);
                    this.runOnUiThread(() -> {
                        ViewGroup.LayoutParams params = saberImage.getLayoutParams();
                        params.height = height;
                        saberImage.setLayoutParams(params);
                    });

                    try {
                        Thread.sleep(STEP_SLEEP);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // after the last step, re-set saber image height to 0 if it is not 0 yet
                    if (i == SABER_STEPS && saberImage.getLayoutParams().height != 0) {
                        this.runOnUiThread(() -> {
                            ViewGroup.LayoutParams params = saberImage.getLayoutParams();
                            params.height = 0;
                            saberImage.setLayoutParams(params);
                        });
                    }
                }
                // Pauses the looping idle hum. The next show starts it again with play.
                idleSoundPool.autoPause();

                //reset brightness to the original value
                this.runOnUiThread(() -> {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = originalBrightness;
                    getWindow().setAttributes(lp);
                });

                saberToggling = false; //remove condition which prevents toggle button from being clicked
            });
            saber.start();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //triggers when a new sensor data becomes available
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Drops a reading while a previous one is still being handled.
        if (processingEvent) {
            return;
        }
        processingEvent = true;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // For example, (0, 0, 29.4) gives 864.4 / 96.17 ≈ 9, which is a 3 g reading.
        float acceleration = (x * x + y * y + z * z) / GRAVITY_EARTH_SQUARED; //squared acceleration normalized so 1 means the squared earth gravity

        // A reading above 1.1× the half-range maximum shows the sensor really reports its full
        // range. The thresholds are then recomputed and the setting is saved, so this switch
        // happens at most once.
        if (acceleration > MAX_STRIKE_FORCE * 1.1f && !mFullRangeAccelerometer) {
            mFullRangeAccelerometer = true;
            initializeAcclerometerParameters();
            AppSettings.setFullRangeAccelerometer(true, this);
        }//set full range correctly if this was not already set

        //change saberImage scale a bit on new sensor reading for a breathing anmitation effect (this still needs some improvement)
        mScale += (0.5 - Math.random()) * 0.04;
        if (mScale < originalScale * 0.98) {
            mScale = originalScale * 0.98;
        } else if (mScale > originalScale * 1.02) {
            mScale = originalScale * 1.02;
        }

        // Strike is checked only when the reading is outside the swing band. Below MIN_SWING_FORCE
        // both checks do nothing.
        if (!checkSwing(acceleration)) {
            checkStrike(acceleration);
        }

        runOnUiThread(() -> saberImage.setScaleX((float) mScale));

        processingEvent = false;
    }

    private boolean checkSwing(float acceleration) {
        // The swing band is [MIN_SWING_FORCE, MIN_STRIKE_FORCE).
        if (acceleration < MIN_SWING_FORCE || acceleration >= MIN_STRIKE_FORCE)
            return false;//nothing to do

        // swingStart is set by the play thread, so the delay is counted from when playback
        // actually started.
        if (System.currentTimeMillis() - swingStart >= SWING_DELAY || (System.currentTimeMillis() - swingStart >= SWING_OVERRIDE_DELAY && acceleration > swingAcceleration)) {
            playSwing(acceleration);
        }

        // Returns true even when throttled, so a swing-band reading never reaches checkStrike.
        return true;
    }

    private boolean checkStrike(float acceleration) {
        if (acceleration < MIN_STRIKE_FORCE)
            return false;//nothing to do

        if (System.currentTimeMillis() - strikeStart >= STRIKE_DELAY) {
            playStrike(acceleration);

            if (vibrationEnabled && mVib != null) {
                // Vibration length in ms equals the squared-g value, e.g. 100 → 100 ms.
                new Thread(() -> mVib.vibrate((long) acceleration)).start();
            }
        }

        // Runs on every strike-level reading, including throttled ones.
        resetSwing();

        return true;
    }

    /**
     * Acceleration of the last swing played. It is compared against the next one for the early
     * override.
     */
    float swingAcceleration;

    private void playSwing(float acceleration) {
        swingAcceleration = acceleration;

        //pick a random swing sound from the list
        //when the random number is equal to previous active sound, generate a new random number
        int newSound = (int) (mRandom.nextDouble() * swingSoundList.size());
        while (newSound == activeSwingSound) {
            //avoid to be the previously played sound
            newSound = (int) (mRandom.nextDouble() * swingSoundList.size());
        }
        activeSwingSound = newSound;

        //calculate volume based acceloration change amount and map it to min and max values specified above
        float volume;
        // Above 0.66 × MIN_STRIKE_FORCE, swings play at full volume.
        if (acceleration < MIN_STRIKE_FORCE * 0.66f) //when not strike sound is played do not use maximu volume
        {
            // With MIN_SWING_FORCE 2.3 and MIN_STRIKE_FORCE 81, a = 30 gives 0.5 + 27.7/78.7 × 0.5
            // ≈ 0.68. The top of this branch is about 0.83, after which it jumps to 1.
            volume = MIN_SWING_VOLUME + (acceleration - MIN_SWING_FORCE) / (MIN_STRIKE_FORCE - MIN_SWING_FORCE) * (MAX_SOUND_VOLUME - MIN_SWING_VOLUME);
        } else {
            volume = MAX_SOUND_VOLUME;
        }


        // With the same thresholds, a = 30 gives 0.8 + 0.352 × 0.5 ≈ 0.98.
        float playRate = MIN_PLAY_RATE + (acceleration - MIN_SWING_FORCE) / (MIN_STRIKE_FORCE - MIN_SWING_FORCE) * (MAX_PLAY_RATE - MIN_PLAY_RATE);
        //play selected sound in a new thread
        new Thread(() -> {
            swingStream = swingSoundPool.play(swingSoundList.get(activeSwingSound), volume, volume, 1, 0, playRate);
            swingStart = System.currentTimeMillis();
        }).start();
    }

    /**
     * Does nothing until loadSounds has created the swing pool.
     */
    private void resetSwing() {
        if (swingSoundPool == null)
            return;

        new Thread(() -> swingSoundPool.stop(swingStream)).start();
    }

    private void playStrike(float acceleration) {
        int newSound = (int) (mRandom.nextDouble() * strikeSoundList.size());
        while (newSound == activeStrikeSound) {
            //avoid to be the previously played sound
            newSound = (int) (mRandom.nextDouble() * strikeSoundList.size());
        }
        activeStrikeSound = newSound;

        //calculate volume based acceloration change amount and map it to min and max values specified above
        float volume = MIN_STRIKE_VOLUME + (acceleration - MIN_STRIKE_FORCE) / (MAX_STRIKE_FORCE - MIN_STRIKE_FORCE) * (MAX_SOUND_VOLUME - MIN_STRIKE_VOLUME);
        if (volume > 1) volume = 1;

        //Flash the light of the camera device on strike sound
        turnFlashOn();

        final float finalVolume = volume;
        new Thread(() ->
        {
            resetSwing();
            strikeSoundPool.play(strikeSoundList.get(activeStrikeSound), finalVolume, finalVolume, 1, 0, 1);
            strikeStart = System.currentTimeMillis();
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releases all pools and clears soundsLoaded, so onResume reloads them.
        releaseMedia();

        InterstitialManager.loadAd(this.getApplicationContext()); //load Interstitial advertisement

        // The saber always comes back hidden, so the next toggle shows it.
        ViewGroup.LayoutParams params = saberImage.getLayoutParams();
        params.height = 0;
        saberImage.setLayoutParams(params);
        mSensorManager.unregisterListener(this);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = originalBrightness;
        getWindow().setAttributes(lp);
    }

    private void loadSounds() {
        if (soundsLoaded)
            return;
        // The idle, toggle and strike pools hold one stream each, so a new strike replaces the one
        // playing. Up to 8 swings can overlap.
        idleSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        idleSoundPool.load(this, R.raw.idle, 1);

        toggleSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        toggleSoundPool.load(this, R.raw.on, 1);
        toggleSoundPool.load(this, R.raw.off, 1);

        swingSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        swingSoundList = new ArrayList<>();
        // Stores the sound IDs returned by load. playSwing picks among them by index.
        swingSoundList.add(swingSoundPool.load(this, R.raw.swing1, 1));
        swingSoundList.add(swingSoundPool.load(this, R.raw.swing2, 1));
        swingSoundList.add(swingSoundPool.load(this, R.raw.swing3, 1));
        swingSoundList.add(swingSoundPool.load(this, R.raw.swing4, 1));
        swingSoundList.add(swingSoundPool.load(this, R.raw.swing5, 1));
        swingSoundList.add(swingSoundPool.load(this, R.raw.swing6, 1));
        swingSoundList.add(swingSoundPool.load(this, R.raw.swing7, 1));
        swingSoundList.add(swingSoundPool.load(this, R.raw.swing8, 1));
        swingSoundList.add(swingSoundPool.load(this, R.raw.swing9, 1));

        strikeSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        strikeSoundList = new ArrayList<>();
        strikeSoundList.add(strikeSoundPool.load(this, R.raw.strike1, 1));
        strikeSoundList.add(strikeSoundPool.load(this, R.raw.strike2, 1));
        strikeSoundList.add(strikeSoundPool.load(this, R.raw.strike3, 1));
        strikeSoundList.add(strikeSoundPool.load(this, R.raw.strike4, 1));

        soundsLoaded = true;
    }

    private void initializeAcclerometerParameters() {
        Sensor s = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without the full-range flag, the range is halved, on the assumption that the device
        // reports double its real range.
        float range = s.getMaximumRange();
        if (!mFullRangeAccelerometer) {
            //some devices uses half of the normal range if this is the case fix this issue
            range = range / 2;
        }

        // Three axes at the limit give 3 × range². For a range of 19.6 that is 3 × 384.16 / 96.17
        // ≈ 12.
        MAX_STRIKE_FORCE = 3 * range * range / (GRAVITY_EARTH_SQUARED);

        int sensitivity = AppSettings.getSensitivity(this); //get previous selected sensitity
        if (mFullRangeAccelerometer) {
            // Higher sensitivity lowers the strike threshold. For example, sensitivity 35 gives a
            // factor of 0.5 here, or 0.9 − 35/300 ≈ 0.78 in the half-range case.
            MIN_STRIKE_FORCE = MAX_STRIKE_FORCE * (0.7f - (sensitivity / 175f));
        } else {
            MIN_STRIKE_FORCE = MAX_STRIKE_FORCE * (0.9f - (sensitivity / 300f));
        }

        // The swing threshold does not depend on the range.
        MIN_SWING_FORCE = 2.3f;
    }

    private void releaseMedia() {
        // Expects loadSounds to have created every pool. onResume always calls it before a pause
        // can happen.
        idleSoundPool.release();
        strikeSoundPool.release();
        swingSoundPool.release();
        toggleSoundPool.release();
        soundsLoaded = false;
    }

    public void turnFlashOn()
    {
        // Only one flash runs at a time. flashOn stays true for FLASH_ON_TIME.
        if(!isFlashEnabled || mPreview == null || flashOn)
            return;

        new Thread(() -> {
            Log.i("turnFlashOn", "FLASH ON");
            flashOn = true;

            mPreview.turnFlashOn();

            try {
                Thread.sleep(FLASH_ON_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The flag is checked again because onResume may have reread the setting during the
            // sleep.
            if(isFlashEnabled && mPreview != null)
                mPreview.turnFlashOff();
            flashOn = false;
        }).start();
    }
}
