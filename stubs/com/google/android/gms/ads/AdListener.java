// Stand-in for Google's mobile ads SDK, which no registry here serves: only the members the app
// calls. It contacts no network and shows nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
