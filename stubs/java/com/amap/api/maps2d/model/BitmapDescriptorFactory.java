// Stand-in for the AMap 2D map SDK (a renderer here): makes marker icons.
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}
