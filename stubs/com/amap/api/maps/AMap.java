package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map SDK (a map renderer): keeps the markers, circles and camera, and draws
 * nothing.
 */
public class AMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private CameraPosition cameraPosition;
    private OnMarkerClickListener onMarkerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * The listener is kept but never called in this stub, unlike AMap, which calls it when a drawn
     * marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }
}
