// Stand-in for the AMap location SDK (a device here): the client's options; they are accepted, the fix comes from a setting.
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * Each enum has a single constant here, while the AMap SDK also has modes such as
     * Battery_Saving and Device_Sensors and an HTTPS protocol.
     */
    public enum AMapLocationMode { Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP }

    public enum GeoLanguage { DEFAULT }

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean b) {
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long ms) {
        return this;
    }

    public AMapLocationClientOption setInterval(long ms) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean b) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean b) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean b) {
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean b) {
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean b) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean b) {
        return this;
    }

    public AMapLocationClientOption setGeoLanguage(GeoLanguage language) {
        return this;
    }
}
