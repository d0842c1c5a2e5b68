// Stand-in for Google Maps (Play services), which can't be had here.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: a bitmap, a drawable resource, or the default pin. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Stand-in only: the bitmap, or null when made from a resource or the default pin. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in only: the drawable resource id, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in only: true for the default pin. */
    public boolean isDefaultMarker() {
        return bitmap == null && resourceId == 0;
    }
}
