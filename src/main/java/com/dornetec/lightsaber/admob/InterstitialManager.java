package com.dornetec.lightsaber.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps the one interstitial ad of the app: loads it in advance and shows it when asked.
 */
public class InterstitialManager {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private static InterstitialAd interstitialAd;
    //listener of the last loadAd caller, which gets the ad's calls handed on
    private static AdListener callerListener;
    //load the next ad as soon as the shown one is closed
    private static boolean loadAfterClose = false;

    public static void loadAd(Context context) {
        loadAd(context, null);
    }

    public static void loadAd(Context context, AdListener adListener) {
        callerListener = adListener;
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(AD_UNIT_ID);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (callerListener != null)
                        callerListener.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (callerListener != null)
                        callerListener.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                    if (callerListener != null)
                        callerListener.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    if (callerListener != null)
                        callerListener.onAdClosed();
                    if (loadAfterClose) {
                        loadAfterClose = false;
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                }
            });
        }

        if (interstitialAd.isLoaded()) {
            // Already there: the caller learns it at once instead of waiting for a load.
            if (adListener != null)
                adListener.onAdLoaded();
        } else if (!interstitialAd.isLoading()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    //shows the loaded ad, if there is one; loadNext loads the next ad once this one is closed
    public static void showAd(boolean loadNext) {
        if (interstitialAd == null || !interstitialAd.isLoaded())
            return;
        loadAfterClose = loadNext;
        interstitialAd.show();
    }
}
