// Stand-in for Google's mobile ads SDK, which no registry here serves: only the members the app
// calls. It contacts no network and shows nothing: a load reports onAdLoaded on the main thread,
// and showing a loaded ad reports it opened and closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            loaded = true;
            adListener.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded) {
            Log.w("Ads", "Interstitial ad not loaded yet");
            return;
        }
        loaded = false;
        Log.i("Ads", "Interstitial ad shown: " + adUnitId);
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
