package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK: a circle on the map.
 */
public class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public void setRadius(double radius) {
        options.radius = radius;
    }
}
