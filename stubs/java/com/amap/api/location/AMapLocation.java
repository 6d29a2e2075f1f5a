// Stand-in for the AMap location SDK (a device here): one location fix with its error code (0 = success).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;

    public AMapLocation(double latitude, double longitude, int errorCode) {
        super("amap");
        setLatitude(latitude);
        setLongitude(longitude);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        // Every non-zero code gives the same text here, while AMap's error info describes the
        // cause.
        return errorCode == 0 ? "success" : "定位失败";
    }
}
