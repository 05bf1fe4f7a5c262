// A stand-in for Google Maps' CameraUpdateFactory, because Maps is served only built on AndroidX,
// whose fragments the app's support-library fragments cannot host.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
