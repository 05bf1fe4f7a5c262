// A stand-in for Google Maps' LatLng, because Maps is served only built on AndroidX, whose
// fragments the app's support-library fragments cannot host: a point in degrees.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
