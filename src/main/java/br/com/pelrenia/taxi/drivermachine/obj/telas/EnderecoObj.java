/*
 * An immutable coordinate pair: both values are final and set only in the constructor, with no
 * range check.
 */
package br.com.pelrenia.taxi.drivermachine.obj.telas;

/**
 * A geocoded address: its coordinates.
 */
public class EnderecoObj {

    private final double lat;
    private final double lng;

    public EnderecoObj(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
