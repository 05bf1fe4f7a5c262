// A stand-in for Google Mobile Ads' InterstitialAd (old API), because the ad SDK is not served and
// no ad network can be reached here: loading finds nothing, so the listener is never told that an
// ad loaded and there is nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
    }
}
