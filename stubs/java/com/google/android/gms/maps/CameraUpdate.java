// A stand-in for Google Maps' CameraUpdate, because Maps is served only built on AndroidX, whose
// fragments the app's support-library fragments cannot host: the target and zoom to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
