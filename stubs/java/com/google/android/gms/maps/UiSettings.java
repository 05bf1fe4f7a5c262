// A stand-in for Google Maps' UiSettings, because Maps is served only built on AndroidX, whose
// fragments the app's support-library fragments cannot host: it keeps the setting it is given.
package com.google.android.gms.maps;

public class UiSettings {

    public boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }
}
