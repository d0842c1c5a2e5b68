// Stand-in for Google Maps (Play services), which can't be had here.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing: it keeps the markers, polygons, camera and listeners it
 * is given, so code and tests can read them. Camera moves take effect at once (no animation).
 */
public final class GoogleMap {

    /** Zoom range of the map; moves are clamped to it. */
    public static final float MIN_ZOOM = 2f;
    public static final float MAX_ZOOM = 21f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMapLoadedCallback onMapLoadedCallback;

    /** Gets the reason a camera move started. */
    public interface OnCameraMoveStartedListener {
        /** The user moved the map with a gesture. */
        int REASON_GESTURE = 1;
        /** A default map action, such as the my-location button, moved it. */
        int REASON_API_ANIMATION = 2;
        /** The app moved it (moveCamera / animateCamera). */
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    /** Gets marker clicks; returning true consumes the click. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told once the map has finished rendering. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Stand-in only: SupportMapFragment makes the map; a test may make one itself. */
    public GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] holder = new Marker[1];
        Marker marker = new Marker(options, () -> markers.remove(holder[0]));
        holder[0] = marker;
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        final Polygon[] holder = new Polygon[1];
        Polygon polygon = new Polygon(options, () -> polygons.remove(holder[0]));
        holder[0] = polygon;
        polygons.add(polygon);
        return polygon;
    }

    public void moveCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Moves the camera at once, as moveCamera does. */
    public void animateCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Stand-in only: moves the camera as a user's pan or pinch would (REASON_GESTURE). */
    public void simulateGesture(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_GESTURE);
    }

    private void move(CameraUpdate update, int reason) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        CameraPosition p = update.apply(cameraPosition);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom));
        cameraPosition = new CameraPosition(p.target, zoom, p.tilt, p.bearing);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The map draws nothing, so the padding changes nothing. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    /** Returns false when the JSON is not an array of style rules; the map draws nothing. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                // Only the JSON shape is checked; Google Maps also returns false for styling it
                // can't recognise, such as unknown feature types or stylers.
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        return true;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // The listener is only kept: nothing here calls it, whereas Google Maps calls it when a
        // marker is tapped.
        onMarkerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    /** The callback runs once, posted to the main looper, as when the map finishes rendering. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback == null) return;
        handler.post(() -> {
            // A callback replaced before it ran is dropped.
            if (onMapLoadedCallback != callback) return;
            onMapLoadedCallback = null;
            callback.onMapLoaded();
        });
    }

    /** Stand-in only: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in only: the polygons on the map, oldest first. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }
}
