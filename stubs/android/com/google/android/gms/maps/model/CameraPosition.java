// Stand-in for Google Maps (Play services), which can't be had here.
package com.google.android.gms.maps.model;

/** Where the camera looks: target, zoom, tilt and bearing (degrees clockwise from north). */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null");
        }
        this.target = target;
        this.zoom = zoom;
        // Tilt is not range-checked; Google Maps throws for tilt outside 0 to 90.
        this.tilt = tilt;
        float b = bearing % 360f;
        this.bearing = b < 0 ? b + 360f : b;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt
                + ", bearing=" + bearing + "}";
    }
}
