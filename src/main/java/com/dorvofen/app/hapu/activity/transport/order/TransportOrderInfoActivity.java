/*
 * Shows an order-detail screen with an AMap MapView in a layout that also holds an AppBarLayout.
 * After creation, requestLocation waits one second and runs a LocationGDManager lookup. When a
 * location arrives, it animates the camera to that point. The remaining overrides pass the
 * activity lifecycle and saved state on to the MapView.
 */
package com.dorvofen.app.hapu.activity.transport.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.LocationInfo;
import com.dorvofen.app.hapu.util.LocationGDManager;

public class TransportOrderInfoActivity  extends BaseActivity {
    AMap aMap;
    /**
     * 地图MapView 和列表布局
     */
    MapView mapView = null;

    AppBarLayout mAppbarLayout;

    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.transport_order_info);



        mAppbarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);

        //1、地图
        mapView = (MapView) findViewById(R.id.mapView);
        // The saved-state bundle goes to the map, so state written by mapView.onSaveInstanceState
        // is restored on recreation.
        mapView.onCreate(intentParam);//初始化
        aMap = mapView.getMap();

        requestLocation();
    }

    /**
     * Delays the lookup by 1000 ms using a Handler. A non-null location moves the camera to zoom
     * 18, tilt 30 and bearing 0 at that point. A null location leaves the camera unchanged.
     */
    private void requestLocation() {
        android.os.Handler handler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                new LocationGDManager(TransportOrderInfoActivity.this, new LocationGDManager.OnLocationListener() {
                    @Override
                    public void onResult(LocationInfo location) {
                        if (location != null) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory
                                    .newCameraPosition(new CameraPosition(
                                            new LatLng(location.getLat(), location.getLng()),
                                            18f,
                                            30f,
                                            0));
                            aMap.animateCamera(cameraUpdate);
                        }
                    }
                }).start();
            }
        };
        handler.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * Exceptions from mapView.onDestroy are caught and ignored, so they cannot interrupt teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mapView.onDestroy();
        } catch (Exception e) {
        }
    }

    /**
     * Resume and pause are passed to the map only when mapView exists, keeping the map's own
     * lifecycle in step with the activity's.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }

    }

    /**
     * Map state is written into the bundle that onCreate passes back to mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }

    }
}
