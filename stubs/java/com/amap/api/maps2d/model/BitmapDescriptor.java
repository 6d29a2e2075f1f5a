// Stand-in for the AMap 2D map SDK (a renderer here): a marker icon, a bare token since nothing is drawn.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
