/*
 * Stand-in for Google Maps (play-services-maps), which no registry serves to this build: holds the
 * camera and the markers and draws them as text on its fragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoogleMap {

    private final TextView view;

    private final List<MarkerOptions> markers = new ArrayList<>();

    private CameraPosition camera;

    GoogleMap(TextView view) {
        this.view = view;
    }

    /**
     * Takes a CameraPosition here, unlike Google Maps, which takes a CameraUpdate.
     */
    public void moveCamera(CameraPosition position) {
        camera = position;
        render();
    }

    /**
     * Returns nothing here, unlike Google Maps, which returns a Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
        render();
    }

    private void render() {
        StringBuilder text = new StringBuilder("MAP");
        if (camera != null) {
            text.append(' ').append(format(camera.target))
                    .append(String.format(Locale.US, " zoom %.0f bearing %.0f", camera.zoom, camera.bearing));
        }
        for (MarkerOptions marker : markers) {
            text.append("\n\u25BC ").append(format(marker.getPosition()));
        }
        view.setText(text);
    }

    private static String format(LatLng latLng) {
        return String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude);
    }
}
