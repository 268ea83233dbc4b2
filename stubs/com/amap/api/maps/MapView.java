package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the AMap map SDK's view (a map renderer): holds an AMap and, as its first child,
 * the zoom buttons' row; it draws no map.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout zoom = new LinearLayout(context);
        Button zoomIn = new Button(context);
        zoomIn.setText("+");
        Button zoomOut = new Button(context);
        zoomOut.setText("-");
        zoom.addView(zoomIn);
        zoom.addView(zoomOut);
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * A no-op here; the real view needs it before drawing.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
