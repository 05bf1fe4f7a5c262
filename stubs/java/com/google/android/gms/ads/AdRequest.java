// A stand-in for Google Mobile Ads' AdRequest (old API), because the ad SDK is not served: a
// request carries nothing, as no ad network can be reached here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
