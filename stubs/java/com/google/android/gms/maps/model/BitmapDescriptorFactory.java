// A stand-in for Google Maps' BitmapDescriptorFactory, because Maps is served only built on
// AndroidX, whose fragments the app's support-library fragments cannot host.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
