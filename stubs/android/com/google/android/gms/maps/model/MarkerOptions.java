// Stand-in for Google Maps (Play services), which can't be had here.
package com.google.android.gms.maps.model;

/** What a new marker looks like; each setter returns this for chaining. */
public final class MarkerOptions {

    /**
     * Only these options are kept, while the real MarkerOptions also takes snippet, rotation,
     * alpha, visibility and draggability.
     */
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private boolean flat;
    private float zIndex;

    public MarkerOptions position(LatLng latLng) {
        this.position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isFlat() {
        return flat;
    }

    public float getZIndex() {
        return zIndex;
    }
}
