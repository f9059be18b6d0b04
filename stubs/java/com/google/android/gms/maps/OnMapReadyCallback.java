/*
 * Stand-in for Google Maps (play-services-maps), which no registry serves to this build: the
 * callback that SupportMapFragment.getMapAsync hands the map to.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
