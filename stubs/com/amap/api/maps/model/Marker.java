package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK: a marker on the map, with the number its owner gives it.
 */
public class Marker {
    private final MarkerOptions options;
    private final java.util.List<Marker> map;
    private int period;

    public Marker(MarkerOptions options, java.util.List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
