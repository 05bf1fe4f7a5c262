// A stand-in for Google Mobile Ads' MobileAds (old API), because the ad SDK is not served and no
// ad network can be reached here: initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
