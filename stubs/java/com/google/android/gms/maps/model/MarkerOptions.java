/*
 * Stand-in for Google Maps (play-services-maps), which no registry serves to this build: where a
 * marker is placed.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
