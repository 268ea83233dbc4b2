package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location SDK (a location device): startLocation reports the fix of
 * AMapLocation on the main thread.
 */
public class AMapLocationClient {
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    /**
     * Reports once even without onceLocation, unlike AMap.
     */
    public void startLocation() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(new AMapLocation());
                }
            }
        });
    }
}
