// A stand-in for MobiSky's banner view, because the MobiSky SDK is not served and no ad network
// can be reached here: a plain, empty view, inflated from a layout, that finds no ad and tells the
// listener it is given so on the main thread, which lets the app fall back to its second network.
package pl.mobisky.android.mad.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import pl.mobisky.android.mad.sdk.AdListener;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(final AdListener adListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.noAdFound();
            }
        });
    }
}
