// Stand-in for Google Maps (Play services), which can't be had here.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: a bitmap or a drawable resource. Made by BitmapDescriptorFactory. */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Stand-in only: the bitmap, or null when made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Stand-in only: the drawable resource id, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
