/*
 * Holds one device position as a Serializable value: coordinates and time that never change, plus
 * accuracy, optional speed, a mock flag and a growing marker string. The Location constructor
 * copies everything the platform gives. The coordinate constructors leave accuracy at 0, speed
 * absent and the mock flag false.
 */
package br.com.pelrenia.taxi.drivermachine.gps;

import android.location.Location;

import java.io.Serializable;

/**
 * A position of the device: where, how precise, how fast, when, and the flow markers (letters)
 * telling the path it took through the app.
 */
public class GPSDataObj implements Serializable {

    private final double longitude;
    private final double latitude;
    /**
     * Stays 0 when built from coordinates only, until setAcuracia is called.
     */
    private float acuracia;
    /**
     * Boxed so that null can mean the reading had no speed, which is what hasVelocidade checks.
     */
    private Float velocidade;
    private final long quando;
    private String fluxo = "";
    private boolean mock;

    /**
     * Longitude first, then latitude.
     */
    public GPSDataObj(double longitude, double latitude) {
        this(longitude, latitude, System.currentTimeMillis());
    }

    public GPSDataObj(double longitude, double latitude, long quando) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.quando = quando;
    }

    public GPSDataObj(Location location) {
        this(location.getLongitude(), location.getLatitude(), location.getTime());
        this.acuracia = location.getAccuracy();
        // Without this test, a reading with no speed would carry 0 and look like the device was
        // standing still.
        this.velocidade = location.hasSpeed() ? location.getSpeed() : null;
        this.mock = location.isFromMockProvider();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(float acuracia) {
        this.acuracia = acuracia;
    }

    public boolean hasVelocidade() {
        return velocidade != null;
    }

    public Float getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(Float velocidade) {
        this.velocidade = velocidade;
    }

    /**
     * When the position was taken, in ms since the epoch.
     */
    public long getQuando() {
        return quando;
    }

    /**
     * Whether the position came from a mock location provider.
     */
    public boolean isMock() {
        return mock;
    }

    public String getFluxo() {
        return fluxo;
    }

    public void addFluxo(String marcador) {
        // The string starts empty and markers are only appended, so "A" then "B" gives "AB".
        fluxo = fluxo + marcador;
    }

    @Override
    public String toString() {
        return "GPSDataObj{lat=" + latitude + ", lng=" + longitude + ", acu=" + acuracia
                + ", vel=" + velocidade + ", quando=" + quando + ", fluxo=" + fluxo + "}";
    }
}
