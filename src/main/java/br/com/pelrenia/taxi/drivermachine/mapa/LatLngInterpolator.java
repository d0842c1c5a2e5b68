/*
 * Finds the point at a fraction of the way from a to b, used to animate a marker. LinearFixed
 * moves straight in degrees. When the longitudes are more than 180° apart it goes across the 180°
 * meridian, the short way.
 */
package br.com.pelrenia.taxi.drivermachine.mapa;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point between a and b at the given fraction of the way, for marker animations.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Straight in degrees, taking the short way across the 180° meridian.
     */
    class LinearFixed implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // From 170 to -170 the delta is -340, which becomes -340 + 360 = 20; at fraction 0.75
            // the longitude is 185, and LatLng wraps that to -175.
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
