// Stand-in for the AMap 2D map SDK (a renderer here): a marker icon, only named since nothing is drawn.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

    final String name;

    BitmapDescriptor(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
