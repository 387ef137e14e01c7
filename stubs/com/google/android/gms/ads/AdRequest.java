// Stand-in for Google's mobile ads SDK, which no registry here serves: only the members the app
// calls. It contacts no network and shows nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
