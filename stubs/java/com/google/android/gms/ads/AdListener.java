// A stand-in for Google Mobile Ads' AdListener (old API), because the ad SDK is not served. The
// app extends it; as no ad network can be reached here, no ad ever loads and onAdLoaded is never
// called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
