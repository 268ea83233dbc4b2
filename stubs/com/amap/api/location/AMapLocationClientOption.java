package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK: how the client locates; only onceLocation changes what the
 * stand-in does.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    boolean onceLocation;

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setMockEnable(boolean mockEnable) {
    }

    public void setHttpTimeOut(long timeout) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }
}
