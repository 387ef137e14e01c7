// Stand-in for Google's mobile ads SDK, which no registry here serves: only the members the app
// calls. It contacts no network and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "MobileAds initialized for " + applicationCode);
    }
}
