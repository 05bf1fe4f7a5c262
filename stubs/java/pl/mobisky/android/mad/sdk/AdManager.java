// A stand-in for MobiSky's interstitial AdManager, because the MobiSky SDK is not served and no ad
// network can be reached here: a request finds no ad and tells the listener so on the main thread,
// which lets the app fall back to its second network; nothing is ever loaded or shown.
package pl.mobisky.android.mad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdManager {

    private AdListener listener;

    public AdManager(Context context, String appId) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void requestAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.noAdFound();
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
