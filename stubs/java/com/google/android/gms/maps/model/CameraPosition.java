/*
 * Stand-in for Google Maps (play-services-maps), which no registry serves to this build: the
 * camera's target, zoom and bearing, made with a Builder.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {

    public final LatLng target;

    public final float zoom;

    public final float bearing;

    private CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static class Builder {

        private LatLng target;

        private float zoom;

        private float bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        /**
         * A null target is accepted here; Google Maps throws on it.
         */
        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
