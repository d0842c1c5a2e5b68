// Stand-in for Google Maps (Play services), which can't be had here.
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. */
public final class Marker {

    private final Runnable onRemove;
    /**
     * Icon, title, anchor and flatness are fixed at creation here, while the real Marker also has
     * setIcon, setTitle, setAnchor and setFlat.
     */
    private final BitmapDescriptor icon;
    private final String title;
    private final float anchorU;
    private final float anchorV;
    private final boolean flat;
    private LatLng position;
    private float rotation;
    private float zIndex;
    private Object tag;
    private boolean removed;

    /** Stand-in only: GoogleMap makes markers; onRemove takes this one off that map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position is set for the marker");
        }
        this.onRemove = onRemove;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.flat = options.isFlat();
        this.zIndex = options.getZIndex();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null");
        }
        this.position = latLng;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFlat() {
        return flat;
    }

    /** Stand-in only: the image it was drawn with. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Stand-in only. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Stand-in only. */
    public float getAnchorV() {
        return anchorV;
    }

    /** Takes the marker off the map; later calls do nothing. */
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
