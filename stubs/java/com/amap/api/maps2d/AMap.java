// Stand-in for the AMap 2D map SDK (a renderer here): records the camera and the markers and reports camera moves; draws nothing.
package com.amap.api.maps2d;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428));
    private final List<MarkerOptions> markers = new ArrayList<>();
    private OnCameraChangeListener cameraChangeListener;

    AMap() {
    }

    /** Sets the camera, then reports onCameraChange and onCameraChangeFinish on the main looper. */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        final CameraPosition position = update.position;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Returns nothing here, unlike the AMap SDK, whose addMarker returns the Marker it placed.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /** The markers added so far (for tests). */
    public List<MarkerOptions> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }
}
