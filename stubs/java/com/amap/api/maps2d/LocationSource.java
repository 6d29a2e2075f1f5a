// Stand-in for the AMap 2D map SDK (a renderer here): a source of "my location" for the map.
package com.amap.api.maps2d;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    /**
     * Empty here, while AMap's listener declares onLocationChanged.
     */
    interface OnLocationChangedListener {
    }
}
