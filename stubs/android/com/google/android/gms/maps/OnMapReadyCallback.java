// Stand-in for Google Maps (Play services), which can't be had here.
package com.google.android.gms.maps;

/** Gets the map once it is ready (see SupportMapFragment.getMapAsync). */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
