// Stand-in for the AMap location SDK (a device here): the fix comes from system properties amap.lat / amap.lon / amap.errorCode (default: 人民广场, 上海).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    public static final double DEFAULT_LAT = 31.230416;
    public static final double DEFAULT_LON = 121.473701;

    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Reads the setting now and delivers one fix to the listener on the main looper. */
    public void startLocation() {
        started = true;
        final AMapLocation fix = new AMapLocation(
                Double.parseDouble(System.getProperty("amap.lat", "" + DEFAULT_LAT)),
                Double.parseDouble(System.getProperty("amap.lon", "" + DEFAULT_LON)),
                Integer.parseInt(System.getProperty("amap.errorCode", "0")));
        // Only one fix per start here, whatever the options say, while the AMap client with
        // once-location off keeps delivering fixes at the set interval.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    /** Stops locating and lets go of the listener. */
    public void onDestroy() {
        started = false;
        listener = null;
    }
}
