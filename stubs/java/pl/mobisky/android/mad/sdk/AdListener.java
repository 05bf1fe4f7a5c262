// A stand-in for MobiSky's ad listener, because the MobiSky SDK is not served. No ad network can
// be reached here, so only noAdFound is ever called (by AdManager and banner.AdView).
package pl.mobisky.android.mad.sdk;

import unnamed.AdInfo;

public interface AdListener {

    void adLoadSucceeded(AdInfo adInfo);

    void adShown(AdInfo adInfo, boolean b);

    void adClicked();

    void adClosed(AdInfo adInfo, boolean b);

    void noAdFound();
}
