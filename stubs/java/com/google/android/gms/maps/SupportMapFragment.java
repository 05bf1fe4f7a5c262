// A stand-in for Google Maps' SupportMapFragment, because Maps is served only built on AndroidX,
// whose fragments the app's support-library fragments cannot host. A support-library fragment
// whose view is a plain placeholder in a solid map colour; its GoogleMap exists from the start and
// is handed to each getMapAsync callback at once.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getContext());
        view.setBackgroundColor(Color.rgb(170, 211, 223));
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
