package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK: a marker on the map, with the number its owner gives it.
 */
public class Marker {
    private final MarkerOptions options;
    private int period;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
