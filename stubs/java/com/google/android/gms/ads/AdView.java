// A stand-in for Google Mobile Ads' banner AdView (old API), because the ad SDK is not served and
// no ad network can be reached here: a plain, empty view, inflated from a layout, that loads
// nothing, so its listener is never told that an ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
