// A stand-in for Google Maps' MarkerOptions, because Maps is served only built on AndroidX, whose
// fragments the app's support-library fragments cannot host: a marker's position and icon.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    public LatLng position;
    public BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
