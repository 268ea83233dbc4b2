/*
 * Builds a city page that pairs a map with two tabbed child list views, drawing a pulsing marker
 * at the located position and one image marker per item of the list behind the tab on show.
 * setLocationInfo posts a GPS query for publish items and hands the location to both children,
 * while onCreate inflates the layout and wires the app bar, city tip bar, area picker, tabs and
 * pager. The second child pushes its loaded rows into youHuoList through a notify listener, and
 * refreshMarker draws either list, storing each row's index in its marker so a click maps back to
 * that row. markerGeneration ties each image load to the refreshMarker pass that started it, and
 * currentLocation makes camera centering and ripple drawing happen once, from whichever of
 * setLocationInfo or onCreate first sees a location after creation. The map view's lifecycle calls
 * are forwarded from this view's own lifecycle methods.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.activity.main.DefaultPageActivity;
import com.dorvofen.app.hapu.activity.main.defaultPageView.cityView.CityYouHuoView2;
import com.dorvofen.app.hapu.activity.main.defaultPageView.cityView.CityYouSeView;
import com.dorvofen.app.hapu.activity.product.ProductInfoActivity;
import com.dorvofen.app.hapu.activity.util.SelectAreaActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.model.sys.LocationInfo;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.view.listener.AppBarStateChangeListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultCityView extends BaseView {
    MapView mapView = null;
    private TabLayout mTabHome;
    private CustViewPager viewPager;
    /**
     * Tab labels; their order must match viewList, where index 0 is the publish list and index 1
     * the product list that refreshMarker and the marker click switch on.
     */
    private String[] titles = new String[]{"有色", "有货"};
    private List<BaseView> viewList = new ArrayList<>();
    DefaultPageActivity baseActivity;
    /**
     * Rows from indexPublishByGps, drawn on tab 0; a marker's period is an index into this list.
     */
    List<Map<String, String>> publishList;
    /**
     * Filled only by the second child's notify listener and drawn on tab 1.
     */
    List<Map<String, String>> youHuoList;
    AsyncLoader loader;
    LocationInfo locationInfo;
    AppBarLayout mAppbarLayout;
    AMap aMap;
    CityYouHuoView2 cityYouHuoView;
    CityYouSeView cityYouSeView;
    /**
     * Stays null until refreshMap runs, so a non-null value means the camera has been centered and
     * the ripples and position marker already exist.
     */
    LatLng currentLocation;
    /**
     * Holds only item markers, not the current-position marker, so the click handler can tell the
     * two apart.
     */
    List<Marker> markerList = new ArrayList<>();
    /**
     * Raised on every refreshMarker pass; image loads compare it with the value they captured.
     */
    private int markerGeneration;
    /**
     * Kept so onDestroy can cancel the infinite ripple animations.
     */
    private List<ValueAnimator> rippleAnimators = new ArrayList<>();

    public DefaultCityView(Context context) {
        super(context);
        // The cast means this view can only be built with a DefaultPageActivity as its context;
        // any other context throws ClassCastException.
        baseActivity = (DefaultPageActivity) context;
    }

    /**
     * Returns this so it can be chained at construction, and may run before onCreate; a null
     * location or a latitude that is null or not above zero skips both the request and the camera
     * move.
     */
    public DefaultCityView setLocationInfo(LocationInfo txtLoaction) {
        this.locationInfo = txtLoaction;
        if (locationInfo != null) {
            if (locationInfo.getLat() != null && locationInfo.getLat() > 0) {
                Map<String, String> params = new HashMap<>();
                // Sent as "lat,lng", the same comma form that refreshMarker splits back into
                // latitude (index 0) and longitude (index 1).
                params.put("addressGps", locationInfo.getLat() + "," + locationInfo.getLng());
                params.put("city", locationInfo.getCity());
                params.put("page", "1");
                params.put("row", SysConstant.PAGE_LIMIT);
                // The request result arrives later; refreshMarker(0) only draws the first tab's
                // list while that tab is showing, otherwise it is drawn when the page changes or
                // onRefresh runs.
                HttpUtil.doPost("index/indexPublishByGps.html", params, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        // A failed request leaves publishList as it was, so the markers already
                        // drawn stay.
                        if (result.isSuccess()) {
                            publishList = result.getResultList();
                            if (isCreate && viewPager.getCurrentItem() == 0) {
                                refreshMarker(0);
                            }
                        }
                    }
                });
                // aMap only exists after onCreate, so before creation this is skipped and onCreate
                // performs the same steps; once currentLocation is set, later location updates no
                // longer move the camera.
                if(currentLocation==null&&isCreate){
                    // Zoom 14.5 with zero tilt and zero bearing, a flat north-up view.
                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(locationInfo.getLat(), locationInfo.getLng()), 14.5f, 0, 0));
                    aMap.animateCamera(update);
                    refreshMap();
                    // Draws whatever publishList already holds, since the request just posted has
                    // usually not answered yet.
                    refreshMarker(0);
                }
            }
        }


        // The children are created in onCreate; before that they are null and get the location
        // from onCreate instead.
        if (cityYouSeView != null) {
            cityYouSeView.setLocationInfo(locationInfo);
        }
        if (cityYouHuoView != null) {
            cityYouHuoView.setLocationInfo(locationInfo);
        }

        return this;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Inflating into this view must come before every findViewById below.
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_city_view, this);
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        mAppbarLayout = findViewById(R.id.appbar_layout);
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs its onCreate before getMap is used; the activity's saved state lets the
        // map restore after recreation.
        mapView.onCreate(baseActivity.savedInstanceState);
        aMap = mapView.getMap();

        viewPager = findViewById(R.id.viewPager);
        mTabHome = findViewById(R.id.tab_home);
        mAppbarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                switch (state) {
                    case EXPANDED:
                        //展开状态
                        break;
                    case COLLAPSED:
                        //折叠状态
                        break;
                    default:
                        //中间状态
                        break;
                }
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                super.onOffsetChanged(appBarLayout, offset);
                // The offset reaches minus the total scroll range only when the bar is fully
                // collapsed, e.g. a range of 600 gives -600; any other offset hides the menu.
                if (offset == -appBarLayout.getTotalScrollRange()) {
                    //不需要滑动了
                    cityYouHuoView.openLeftMenu();
                } else {
                    cityYouHuoView.hideLeftMenu();
                }
                Log.e("offset", "" + offset);
            }
        });

        ((ViewGroup) findViewById(R.id.txtCityTip).getParent()).setVisibility(GONE);
        try {
            // A null locationInfo, city or locLocation throws here and falls through to the catch,
            // which shows the tip with the plain "current position" wording instead when
            // locationInfo is set.
            if (!locationInfo.getCity().equals(baseActivity.locLocation.getCity())) {
                setTextView(R.id.txtCityTip, "当前定位显示您在“" + locationInfo.getCity() + "”");
                ((ViewGroup) findViewById(R.id.txtCityTip).getParent()).setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            // This also runs when locationInfo itself is null, in which case no tip is shown.
            if (locationInfo != null) {
                setTextView(R.id.txtCityTip, "当前位置在“" + locationInfo.getCity() + "”");
                ((ViewGroup) findViewById(R.id.txtCityTip).getParent()).setVisibility(VISIBLE);
            }
        }

        // Opens the area picker; only RESULT_CODE_SELECT_OK is handled, and the chosen region id,
        // name and parent id go to the activity's updateLocation.
        findViewById(R.id.btnUpdate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectAreaActivity.class);
                baseActivity.startActivityForResult(intent, new BaseActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == SelectAreaActivity.RESULT_CODE_SELECT_OK) {
                            String areaId = data.getStringExtra("regionsId");
                            String areaName = data.getStringExtra("regionname");
                            String parentId = data.getStringExtra("parentId");

                            baseActivity.updateLocation(true, areaId, areaName, parentId);
                        }
                    }
                });
            }
        });

        // Hides the tip bar, the button's parent.
        findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View) v.getParent()).setVisibility(GONE);
            }
        });


        // Selecting a tab moves the pager, and the pager's page callback selects the tab back;
        // selecting an already selected tab goes to the empty onTabReselected, so the two do not
        // loop.
        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Relies on refreshTab having given every tab a custom view with tv_title and
                // lineBottom.
                View customView = tab.getCustomView();
                TextView tv_title = (TextView) customView.findViewById(R.id.tv_title);
                View view = customView.findViewById(R.id.lineBottom);
                view.setVisibility(VISIBLE);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_title.setTextColor(getResources().getColor(R.color.black_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView tv_title = (TextView) customView.findViewById(R.id.tv_title);
                View view = customView.findViewById(R.id.lineBottom);
                view.setVisibility(INVISIBLE);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_title.setTextColor(getResources().getColor(R.color.font_black_24));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The add order fixes the pager indices: this child is page 0 and the next is page 1.
        viewList.add(cityYouSeView = new CityYouSeView(getContext()).setLocationInfo(locationInfo));
        viewList.add(cityYouHuoView = new CityYouHuoView2(getContext()).setLocationInfo(locationInfo));

        // Updating youHuoList does not redraw markers; tab 1 markers appear on the next page
        // change or onRefresh.
        cityYouHuoView.setOnNotifyListener(new CityYouHuoView2.OnNotifyListener() {
            @Override
            public void onNotify(List<Map<String, String>> data) {
                youHuoList = data;

            }
        });


        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step when the page is swiped, then redraws markers for
                // the new page.
                mTabHome.getTabAt(position).select();
                refreshMarker(position);
            }

        });
        // Built after the pager is set up, because the first tab added becomes selected and its
        // listener moves the pager.
        refreshTab();
        // Covers a location that arrived through setLocationInfo before creation, when the map was
        // not yet available.
        if (locationInfo != null && locationInfo.getLat() != null && locationInfo.getLat() > 0) {
            if(currentLocation==null) {
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(locationInfo.getLat(), locationInfo.getLng()), 14.5f, 0, 0));
                aMap.animateCamera(update);
                refreshMap();
                refreshMarker(0);
            }
        }


    }

    /**
     * Records the current position, adds its marker outside markerList, starts four ripple rings
     * and installs the click handler; the handler is replaced each time this runs.
     */
    private void refreshMap() {
        currentLocation=new LatLng(locationInfo.getLat(), locationInfo.getLng());
        MarkerOptions options = new MarkerOptions();
        options.position(currentLocation);
        options.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(getContext()).inflate(R.layout.map_marker_current, null)));

        // Each ring animates across its own 500 m band, 1500 to 2000, 1000 to 1500, 500 to 1000
        // and 0 to 500, so together they sweep 0 to 2000 m from the centre.
        addRipple(currentLocation, 1500, 2000);
        addRipple(currentLocation, 1000, 1500);
        addRipple(currentLocation, 500, 1000);
        addRipple(currentLocation, 0, 500);
        aMap.addMarker(options);

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so a tap on the position marker does nothing.
                if (!markerList.contains(marker)) {
                    return true;
                }
                // The tab on show decides which list the marker's period indexes; tab 0 goes
                // through toDetail.
                if (viewPager.getCurrentItem() == 0) {
                    Map<String, String> map = publishList.get(((int) marker.getPeriod()));
                    toDetail(map);
                } else {
                    Map<String, String> map = youHuoList.get(((int) marker.getPeriod()));
                    Intent intent = new Intent(getContext(), ProductInfoActivity.class);
                    // Copies every field of the row as a string extra, with request code 100.
                    for (String key : map.keySet()) {
                        intent.putExtra(key, map.get(key));
                    }

                    baseActivity.startActivityForResult(intent, 100);
                }
                return true;
            }
        });
    }

    /**
     * Does nothing before creation; otherwise clears every item marker and draws the list for the
     * given tab, 0 for publish rows and any other value for youHuoList.
     */
    private void refreshMarker(int position) {
        if (!isCreate) {
            return;
        }
        for (int i = 0; i < markerList.size(); i++) {
            markerList.get(i).remove();
        }
        markerList.clear();
        // Loads still pending from the previous pass now see a different generation and add
        // nothing.
        markerGeneration++;

        if (position == 0) {
            if (publishList != null && publishList.size() > 0) {
                for (int i = 0; i < publishList.size(); i++) {
                    Map<String, String> map = publishList.get(i);
                    final String gps = map.get("addressGps");
                    // Rows without a GPS string get no marker but keep their index, so markers
                    // still map to the right row.
                    if (ToolUtil.stringNotNull(gps)) {
                        final LatLng latLng = new LatLng(Double.parseDouble(gps.split(",")[0]), Double.parseDouble(gps.split(",")[1]));
                        // Only the first URL from the image field is used for the marker picture.
                        addMarker(ToolUtil.splitUrl(map.get("publishImg"))[0], latLng, i);
                    }
                }

            }
        } else {
            if (youHuoList != null && youHuoList.size() > 0) {
                for (int i = 0; i < youHuoList.size(); i++) {
                    Map<String, String> map = youHuoList.get(i);
                    // Product rows carry their position in createUserGps and their pictures in
                    // imgUrl, unlike publish rows.
                    final String gps = map.get("createUserGps");
                    if (ToolUtil.stringNotNull(gps)) {
                        final LatLng latLng = new LatLng(Double.parseDouble(gps.split(",")[0]), Double.parseDouble(gps.split(",")[1]));
                        addMarker(ToolUtil.splitUrl(map.get("imgUrl"))[0], latLng, i);
                    }
                }

            }
        }

    }

    /**
     * Inflates a separate marker view for each item, fills it with the loaded image, and only then
     * adds the marker to the map.
     */
    private void addMarker(String url, final LatLng latLng, final int id) {
        final View marketView = LayoutInflater.from(getContext()).inflate(R.layout.map_user_head, null);
        final ImageView imgHead = (ImageView) marketView.findViewById(R.id.imgHead);
        // Captured at call time so onLoadingComplete can tell whether refreshMarker has run since.
        final int generation = markerGeneration;
        loader.displayImage(url, imgHead, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (generation != markerGeneration) {
                    return;
                }
                final MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.icon(BitmapDescriptorFactory.fromView(marketView));
                // Markers are only added once their image finishes loading; a load finishing after
                // refreshMarker has run again is dropped, and a failed or cancelled load leaves
                // that item with no marker at all.
                final Marker marker = aMap.addMarker(options);
                // The period carries the row index that the click handler reads back to find the
                // row.
                marker.setPeriod(id);
                markerList.add(marker);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Adds one circle at min metres and animates its radius from min to max every 1500 ms; the
     * stroke is transparent with zero width, so only the fill shows.
     */
    private void addRipple(LatLng currentLocation, int min, int max) {
        final Circle circle1 = aMap.addCircle(new CircleOptions()
                .center(currentLocation)//设置圆心位置
                .fillColor(getResources().getColor(R.color.city_ripple))
                .radius(min)//设置圆的半径，单位是米
                .strokeColor(Color.argb(0, 98, 198, 255))//使用 Color.argb 设置边框颜色
                .strokeWidth(0));//设置边框宽度


        // Each ring restarts from its min radius forever; the animators keep running until
        // onDestroy cancels them.
        ValueAnimator animator = ValueAnimator.ofInt(min, max);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curRadius = (Integer) animation.getAnimatedValue();
                circle1.setRadius(curRadius);
                // Redraws the map so each new radius is shown.
                mapView.invalidate();
            }
        });

        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
        rippleAnimators.add(animator);


    }


    /**
     * Drops any existing tabs and adds one custom-view tab per title; the first tab added becomes
     * selected, which applies the selected styling.
     */
    private void refreshTab() {
        mTabHome.removeAllTabs();
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = mTabHome.newTab();
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.app_default_view_tab_item, null);
            TextView tv_title = (TextView) customView.findViewById(R.id.tv_title);
            tv_title.setText(titles[i]);
            tab.setCustomView(customView);
            mTabHome.addTab(tab);
        }
    }

    /**
     * Animators are cancelled before the map is destroyed; any exception from mapView.onDestroy,
     * including a null mapView when onCreate never ran, is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < rippleAnimators.size(); i++) {
            rippleAnimators.get(i).cancel();
        }
        rippleAnimators.clear();
        try {
            mapView.onDestroy();
        } catch (Exception e) {

        }
    }

    /**
     * mapView is null until onCreate, so lifecycle calls before that are not forwarded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }


    /**
     * After creation, refreshes both children, recomputes the tip with the switched-to wording
     * when the city differs from the activity's located city, and redraws markers for the current
     * tab.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if(isCreate) {
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).onRefresh();
            }
            ((ViewGroup) findViewById(R.id.txtCityTip).getParent()).setVisibility(GONE);
            try {
                if (!locationInfo.getCity().equals(baseActivity.locLocation.getCity())) {
                    //已切换到
                    setTextView(R.id.txtCityTip, "已切换到“" + locationInfo.getCity() + "”");
                    ((ViewGroup) findViewById(R.id.txtCityTip).getParent()).setVisibility(VISIBLE);
                }
            } catch (Exception e) {
                setTextView(R.id.txtCityTip, "当前位置在“" + locationInfo.getCity() + "”");
                ((ViewGroup) findViewById(R.id.txtCityTip).getParent()).setVisibility(VISIBLE);
            }

            refreshMarker(viewPager.getCurrentItem());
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
     * Forwards map state into the bundle so the activity can hand it back to mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Kinds 1 and 2 both open ContentInfoActivity, 4 opens the news page and 3 the short-video
     * page; any other kind opens nothing.
     */
    private void toDetail(Map<String, String> map) {
        String publishKind = map.get("publishKind");
        if (publishKind.equals("1")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, map));
        } else if (publishKind.equals("4")) {
            Intent intent = new Intent(getContext(), NewsInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, map));
        } else if (publishKind.equals("2")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, map));
        } else if (publishKind.equals("3")) {
            Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
            startActivity(baseActivity.putIntent(intent, map));
        }
    }

}
