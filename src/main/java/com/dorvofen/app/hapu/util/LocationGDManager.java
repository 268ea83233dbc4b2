/*
 * Obtains a single device location fix and hands it to a caller-supplied listener as a
 * LocationInfo. The caller builds the manager with an activity and a listener, then calls start().
 * If fine-location permission is already held, start() creates and configures a location client
 * whose callback is mLocationListener. Otherwise it asks the user for fine and coarse location
 * permission and returns without locating. On success the callback copies coordinates and address
 * parts into a LocationInfo, and on any failure it reports null, so the listener hears once for
 * each callback delivered.
 */
package com.dorvofen.app.hapu.util;

import android.Manifest;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.LocationInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationGDManager {
    public static int PERMISSION_LOCATION_REQUEST_CODE = 3234234;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;

    /**
     * Supplies the context for the permission check and the client, and the activity (or its
     * parent) that shows the permission dialog.
     */
    BaseActivity baseActivity;

    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * May be null; every path in the callback checks it before reporting.
     */
    OnLocationListener onLocationListener;

    public LocationGDManager(BaseActivity baseActivity, OnLocationListener onLocationListener) {
        this.baseActivity = baseActivity;

        this.onLocationListener = onLocationListener;
    }

    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null location skips both branches and falls through to the null report below, the
            // same as a non-zero error code.
            if (amapLocation != null) {
                // An error code of zero means a usable fix, and only then is a LocationInfo
                // filled.
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    LocationInfo locationInfo = new LocationInfo();
                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    amapLocation.getLatitude();//获取纬度
                    amapLocation.getLongitude();//获取经度
                    amapLocation.getAccuracy();//获取精度信息
                    amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                    amapLocation.getCountry();//国家信息
                    amapLocation.getProvince();//省信息
                    amapLocation.getCity();//城市信息
                    amapLocation.getDistrict();//城区信息
                    amapLocation.getStreet();//街道信息
                    amapLocation.getStreetNum();//街道门牌号信息
                    amapLocation.getCityCode();//城市编码
                    amapLocation.getAdCode();//地区编码
                    amapLocation.getAoiName();//获取当前定位点的AOI信息
                    amapLocation.getBuildingId();//获取当前室内定位的建筑物Id
                    amapLocation.getFloor();//获取当前室内定位的楼层
                    amapLocation.getGpsAccuracyStatus();//获取GPS的当前状态
                    //获取定位时间
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    df.format(date);
                    // Only latitude, longitude, address, province, city, district, street, POI
                    // name and city code are copied into the result; nothing else read above
                    // reaches the listener.
                    locationInfo.setLat(amapLocation.getLatitude());
                    locationInfo.setLng(amapLocation.getLongitude());
                    locationInfo.setAddress(amapLocation.getAddress());
                    locationInfo.setProvince(amapLocation.getProvince());
                    locationInfo.setCity(amapLocation.getCity());
                    locationInfo.setDis(amapLocation.getDistrict());
                    locationInfo.setStreet(amapLocation.getStreet());

                    locationInfo.setPoiName(amapLocation.getPoiName());
                    locationInfo.setCityCode(amapLocation.getCityCode());
                    if (onLocationListener != null) {
                        onLocationListener.onResult(locationInfo);
                    }
                    // Returning here keeps a success from also reaching the null report below, so
                    // each callback produces exactly one onResult call.
                    return;
                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
            // Reached for a null location or a non-zero error code; the listener has to treat null
            // as failure.
            if (onLocationListener != null) {
                onLocationListener.onResult(null);
            }
        }
    };

    public interface OnLocationListener {
        public void onResult(LocationInfo locationInfo);
    }

    //初始化定位
    public void start() {
        // Comparing with 0 tests for PackageManager.PERMISSION_GRANTED. Only fine location is
        // checked, although both fine and coarse are requested in the else branch.
        if (ContextCompat.checkSelfPermission(baseActivity.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
            // A new client is built on every start() call, so each call requests one fresh fix
            // with the options set below.
            mLocationClient = new AMapLocationClient(baseActivity);
            //设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);
            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //设置定位参数：只定位一次
            mLocationOption.setOnceLocation(true);
            //设置返回地址信息
            mLocationOption.setNeedAddress(true);
            //允许模拟位置
            mLocationOption.setMockEnable(true);
            //请求超时时间，单位是毫秒
            mLocationOption.setHttpTimeOut(10000);
            //关闭缓存机制
            mLocationOption.setLocationCacheEnable(false);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        } else {
            // The dialog is requested from the parent activity when this one is embedded in
            // another. Nothing in this class resumes locating after a grant, so the caller must
            // call start() again once permission arrives.
            ActivityCompat.requestPermissions((baseActivity.getParent() != null) ? baseActivity.getParent() : baseActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_LOCATION_REQUEST_CODE);
        }


    }

}
