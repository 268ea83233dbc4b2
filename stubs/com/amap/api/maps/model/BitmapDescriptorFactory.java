package com.amap.api.maps.model;

import android.view.View;

/**
 * Stand-in for the AMap map SDK: makes marker icons.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view);
    }
}
