package com.amap.api.maps.model;

import android.view.View;

/**
 * Stand-in for the AMap map SDK: a marker's icon, kept as its view.
 */
public class BitmapDescriptor {
    final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }
}
