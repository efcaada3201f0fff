// Stand-in for Google Maps' SupportMapFragment (Google Play services can't be had here): its view
// is the plain map of GoogleMap, handed to the callback once it exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private OnMapReadyCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        if (callback != null) {
            callback.onMapReady(map);
        }
        return map.view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            // Keeps one waiting callback, unlike Google Maps.
            this.callback = callback;
        }
    }
}
