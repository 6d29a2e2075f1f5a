// Stand-in for the AMap 2D map SDK (a renderer here): where the map's camera looks.
package com.amap.api.maps2d.model;

public class CameraPosition {

    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
