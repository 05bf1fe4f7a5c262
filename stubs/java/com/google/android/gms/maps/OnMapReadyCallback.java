// A stand-in for Google Maps' OnMapReadyCallback, because Maps is served only built on AndroidX,
// whose fragments the app's support-library fragments cannot host.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
