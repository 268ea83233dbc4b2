/*
 * Shows an order-detail screen with an AMap map in a container above a CustScrollView. As the
 * panel scrolls, the container's top margin follows the scroll offset, clamped so it slides up by
 * at most its own height. Meanwhile the contentTitle view fades in as the map leaves. One second
 * after creation, a LocationGDManager lookup moves the camera to the device location. changeWindow
 * animates the container's height between its measured height and the screen height. The
 * activity's lifecycle and state callbacks are passed on to the MapView.
 */
package com.dorvofen.app.hapu.activity.transport.order;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.LocationInfo;
import com.dorvofen.app.hapu.util.LocationGDManager;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.CustScrollView;

import qiu.niorgai.StatusBarCompat;

public class TransportOrderInfo2Activity extends BaseActivity {
    AMap aMap;
    /**
     * 地图MapView 和列表布局
     */
    MapView mapView = null;
    LinearLayout contentMap;
    CustScrollView scrollView;

    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.transport_order_info2);

        StatusBarCompat.translucentStatusBar(this, true);

        mapView = (MapView) findViewById(R.id.mapView);
        contentMap = (LinearLayout) findViewById(R.id.contentMap);


        //1、地图
        mapView.onCreate(intentParam);//初始化
        // getMap is called only after mapView.onCreate, which the AMap MapView needs before its
        // map can be used.
        aMap = mapView.getMap();

        // A one-shot layout listener hides child index 1 of the MapView's first child once the map
        // is laid out. It then unregisters itself so it runs only once.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup zoomView = (ViewGroup) mapView.getChildAt(0);
                View back = zoomView.getChildAt(1);
                back.setVisibility(View.GONE);

                mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


        scrollView = (CustScrollView) findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new CustScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.e("scrollY:", scrollY + "");

                // Height is read lazily because views measure 0 before layout; once cached,
                // mapHeight is not refreshed, even if changeWindow later resizes the container.
                if (mapHeight == 0)
                    mapHeight = contentMap.getHeight();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentMap.getLayoutParams();
                // Example with mapHeight 600: at scrollY 200 the margin is dp45 - 200. At scrollY
                // 700 it would be dp45 - 700, but the clamp holds it at dp45 - 600, so the
                // container stops once it has moved a full height.
                params.topMargin =  -scrollY+dp45;
                if (params.topMargin < -mapHeight + dp45) {
                    params.topMargin = -mapHeight + dp45;
                }
                contentMap.setLayoutParams(params);

                //算出标题透明度比例
                float alpha;
                // Example with mapHeight 600: at scrollY 100 the middle branch gives 1. At 300 the
                // first branch fails its strict > test, so it also gives 1. At 450 it gives (600 -
                // 450) / 300 = 0.5. At 600 or more it gives 0.
                if (scrollY > mapHeight / 2 && scrollY < mapHeight) {
                    alpha = (new Float(mapHeight) - new Float(scrollY)) / (new Float(mapHeight) / 2f);
                } else if (scrollY < mapHeight) {
                    alpha = 1f;
                } else {
                    alpha = 0f;
                }

                // The title uses the inverse of alpha: it is invisible while the map is mostly
                // shown and fully opaque once scrollY reaches mapHeight.
                findViewById(R.id.contentTitle).setAlpha(1f - alpha);
                Log.e("alpha:", alpha + "");
            }
        });

        requestLocation();
    }

    /**
     * Waits 1000 ms through a Handler, then starts a LocationGDManager lookup. A non-null result
     * animates the camera to that point with zoom 18, tilt 30 and bearing 0. A null result leaves
     * the camera where it is.
     */
    private void requestLocation() {
        android.os.Handler handler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                new LocationGDManager(TransportOrderInfo2Activity.this, new LocationGDManager.OnLocationListener() {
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
     * The clicked view's tag picks the direction: "1" expands the container to the screen height
     * and "0" collapses it. The tag is then flipped so the next tap reverses. Example with
     * mapHeight 600 and screen height 1920: tag "1" animates 600 to 1920 over 500 ms.
     * Integer.parseInt throws if the tag is missing or not numeric.
     */
    public void changeWindow(View e) {
        int target = Integer.parseInt(e.getTag().toString());
        // Measured here too, so a tap before any scroll still caches the height before the
        // animation changes it.
        if (mapHeight == 0)
            mapHeight = contentMap.getHeight();
        int startHeight = 0;
        int endHeight = 0;
        if (target == 1) {
            startHeight = mapHeight;
            endHeight = ToolUtil.getScreentHeight(TransportOrderInfo2Activity.this);
            e.setTag("0");

            // Scrolling back to 0 lets the scroll listener return the container's top margin to
            // dp45 while it expands.
            scrollView.smoothScrollTo(0, 0);
        } else {
            startHeight = ToolUtil.getScreentHeight(TransportOrderInfo2Activity.this);
            // Uses mapHeight as measured before the first expand or scroll.
            endHeight = mapHeight;
            e.setTag("1");
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame writes the current value straight into the layout height.
                int now = (int) animation.getAnimatedValue();

                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) contentMap.getLayoutParams(); //取contentMap当前的布局参数
                linearParams.height = now;

                contentMap.setLayoutParams(linearParams); //使设置好的布局参数应用到控件上

            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }


    /**
     * 0 means "not yet measured"; the scroll listener and changeWindow share this cached height.
     */
    int mapHeight = 0;
    /**
     * Offset added to the container's top margin and to its clamp in the scroll listener.
     */
    int dp45;

    /**
     * Any exception from mapView.onDestroy is swallowed, so activity teardown carries on
     * regardless.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            mapView.onDestroy();
        } catch (Exception e) {
        }
    }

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
     * Saves map state into the same bundle that onCreate later passes to mapView.onCreate when the
     * activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }

    }
}
