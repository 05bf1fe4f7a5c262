// A stand-in for Google Maps' BitmapDescriptor, because Maps is served only built on AndroidX,
// whose fragments the app's support-library fragments cannot host: the bitmap of a marker's icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
