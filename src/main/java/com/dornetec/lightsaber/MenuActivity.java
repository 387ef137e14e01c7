/*
 * Shows the launch menu: a start button that opens MainActivity, a share chooser carrying the
 * store link, and a developer-page link that tries a market URL and then a browser URL. On each
 * resume it plays a breath sound once its pool finishes loading. It also hides the start button
 * behind a progress bar until an interstitial ad loads, fails to load, or four seconds pass,
 * whichever comes first. The sound pool is created in onResume and released in onPause, so those
 * two calls must stay paired.
 */
package com.dornetec.lightsaber;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.dornetec.lightsaber.admob.InterstitialManager;

public class MenuActivity extends AppCompatActivity {
    private TextView startButton;
    private ImageButton shareButton;
    private ImageButton moreButton;
    private ProgressBar progressBar;

    SoundPool breathSoundPool;
    /**
     * MainActivity's share button sends this same link.
     */
    public static final String APP_URL="https://play.google.com/store/apps/details?id=com.dornetec.lightsaber";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Admob - initialize
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

        setContentView(R.layout.activity_menu);
        startButton = findViewById(R.id.startButton);
        shareButton = findViewById(R.id.shareButton);
        moreButton = findViewById(R.id.moreapps);
        progressBar = findViewById(R.id.progressBar);

        startButton.setOnClickListener(view -> {
            // Disabling the button stops repeated taps from starting MainActivity more than once;
            // onResume enables it again when the menu returns to the foreground.
            startButton.setEnabled(false);
            startActivity(new Intent(this, MainActivity.class));
        });

        shareButton.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, APP_URL);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
        });

        moreButton.setOnClickListener(view -> {
            // If no app handles the market URL, the ActivityNotFoundException sends the user to
            // the browser URL instead; if that also throws, a toast is shown rather than letting
            // the click crash.
            try {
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
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/starjedi.ttf");
        startButton.setTypeface(font);

        //Translucent settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.black));
        }

    }

    @Override
    protected void onResume() {
        // A new pool is built on each resume because onPause released the previous one.
        breathSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // Playback waits for the load-complete callback because SoundPool cannot play a sample
        // before it has finished loading; sourceId is the ID of the sample that just loaded.
        breathSoundPool.setOnLoadCompleteListener((soundPool, sourceId, status) -> breathSoundPool.play(sourceId,1f,1f,0, 0, 1f));
        breathSoundPool.load(this, R.raw.breath,1);

        startButton.setEnabled(true);

        // The start button begins hidden. Either ad callback or the wait thread reveals it, and a
        // second reveal does no harm because toggleStartButton(true) only sets visibility.
        toggleStartButton(false);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                toggleStartButton(true);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                toggleStartButton(true);
            }
        };
        InterstitialManager.loadAd(this,adListener);
        shareButton.setEnabled(true);
        moreButton.setEnabled(true);

        // This is a fallback so the start button appears after four seconds even when neither ad
        // callback fires.
        startWaitThread();

        super.onResume();
    }

    //creates a thread which waits a few seconds, then shows the starting button of app
    private void startWaitThread()
    {
        Thread waitThread = new Thread(() -> {

            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // View visibility may only be changed on the UI thread, so the background thread posts
            // the call there.
            this.runOnUiThread(() -> toggleStartButton(true));

        });
        waitThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        breathSoundPool.release();
    }

    @Override
    protected void onDestroy() {
        System.out.println("Menu OnDestroy");
        super.onDestroy();
    }

    /**
     * With ready true the start button is shown and the progress bar hidden; with false it is the
     * reverse.
     */
    private void toggleStartButton(boolean ready)
    {
        if(ready)
        {
            progressBar.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.INVISIBLE);
        }
    }
}
