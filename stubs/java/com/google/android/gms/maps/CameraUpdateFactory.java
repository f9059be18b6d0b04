/*
 * Stand-in for Google Maps (play-services-maps), which no registry serves to this build: the
 * camera update that moves the camera to a position is that position itself.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdateFactory {

    public static CameraPosition newCameraPosition(CameraPosition position) {
        return position;
    }
}
