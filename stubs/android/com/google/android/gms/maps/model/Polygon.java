// Stand-in for Google Maps (Play services), which can't be had here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polygon on the map, made by GoogleMap.addPolygon. */
public final class Polygon {

    private final Runnable onRemove;
    /**
     * The outline and stroke width cannot change after creation here, while the real Polygon also
     * has setPoints and setStrokeWidth.
     */
    private final List<LatLng> points;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private float zIndex;
    private boolean removed;

    /** Stand-in only: GoogleMap makes polygons; onRemove takes this one off that map. */
    public Polygon(PolygonOptions options, Runnable onRemove) {
        this.onRemove = onRemove;
        this.points = new ArrayList<>(options.getPoints());
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.zIndex = options.getZIndex();
    }

    /** A copy of the outline's points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /** Takes the polygon off the map; later calls do nothing. */
    public void remove() {
        if (removed) return;
        removed = true;
        if (onRemove != null) onRemove.run();
    }

    /** Stand-in only: true once remove() was called. */
    public boolean isRemoved() {
        return removed;
    }
}
