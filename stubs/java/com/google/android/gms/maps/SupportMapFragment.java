/*
 * Stand-in for Google Maps (play-services-maps), which no registry serves to this build: a support
 * Fragment whose view shows the map's camera and markers as text, handing its GoogleMap to
 * OnMapReadyCallback.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(0xFFDDE8D0);
        view.setTextColor(0xFF333333);
        view.setGravity(Gravity.CENTER);
        // A map takes the touches that reach it (drags move the map).
        view.setClickable(true);
        map = new GoogleMap(view);
        return view;
    }

    /**
     * Calls back at once, with null before onCreateView; Google Maps waits until the map is ready.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
