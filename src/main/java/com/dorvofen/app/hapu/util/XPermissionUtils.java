/*
 * Runs a runtime permission request and routes its outcome to one listener held in static state.
 * requestPermissions stores the request code and listener, then either shows the system dialog or
 * reports success at once. The hosting activity must forward its permission result to
 * onRequestPermissionsResult, which matches the stored code and re-checks each permission to
 * decide between granted and denied. Because the code and listener are static, a newer request
 * replaces an older one, and only the latest listener is answered.
 */
package com.dorvofen.app.hapu.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class XPermissionUtils {

    /**
     * 请求权限的请求码
     */

    private static int mRequestCode = -1;

    /**
     * 权限请求的回调接口
     */
    private static OnPermissionListener mOnPermissionListener;

    /**
     * 发起权限请求
     *
     * @param context      上下文，请注意：请传递Activity实例
     * @param permissions  权限列表(传递数据类似：new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
     *                     ,Manifest.permission.ACCESS_FINE_LOCATION}),如果要添加更多权限，请参照
     *                     官方文档http://developer.android.com/reference/android/Manifest.permission.html
     * @param mRequestCode 请求码
     */
    public static void requestPermissionsAgain(Context context, String[] permissions, int mRequestCode) {
        // Throws rather than falling back, because only an Activity can show the permission
        // dialog.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // This framework method exists only from API 23; requestPermissions calls this method
            // only on API 23 and later.
            activity.requestPermissions(permissions, mRequestCode);
        } else {
            //如果传递的Context不是Activity对象会抛出非法参数异常
            throw new IllegalArgumentException("Context must be an Activity");
        }
    }


    public static void requestPermissions(Context context, int mRequestCode, String[] permissions, OnPermissionListener mOnPermissionListener) {
        // Overwrites any earlier pending request, so a result that arrives later for the older
        // code is ignored.
        XPermissionUtils.mRequestCode = mRequestCode;
        XPermissionUtils.mOnPermissionListener = mOnPermissionListener;
        //检测所有的权限是否都已授权
        if (getDeniedPermissions(context, permissions).length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionsAgain(context, permissions, mRequestCode);
        } else {
            // Reached when every permission is already held or the device is below API 23. The
            // listener is answered directly, and no result callback follows.
            if (XPermissionUtils.mOnPermissionListener != null) {
                //如果所有的权限都授予了, 直接执行请求成功逻辑
                XPermissionUtils.mOnPermissionListener.onPermissionGranted();
            }
        }
    }


    public static void onRequestPermissionsResult(Activity activity, int mRequestCode, String[] permissions,
                                                  int[] grantResults) {
        // A stored code of -1 means no request was made, so results before any requestPermissions
        // call, or for another code, are dropped. Example: after requestPermissions(ctx, 7, ...),
        // a result with code 8 returns here without calling the listener.
        if (XPermissionUtils.mRequestCode == -1
                || mRequestCode != XPermissionUtils.mRequestCode || null == mOnPermissionListener) {
            return;
        }

        // Denial is judged from the current permission state rather than from grantResults, so a
        // permission granted in the meantime counts as granted.
        String[] deniedPermissions = getDeniedPermissions(activity, permissions);
        // alwaysDenied is worked out only over the denied subset.
        if (deniedPermissions.length > 0) {
            //解析被拒绝的权限中是否有一些权限被永久拒绝了
            boolean alwaysDenied = hasAlwaysDeniedPermission(activity, deniedPermissions);
            //请求权限失败,执行失败逻辑
            mOnPermissionListener.onPermissionDenied(deniedPermissions, alwaysDenied);

        } else {//权限都已被授予
            //请求成功,执行成功逻辑
            mOnPermissionListener.onPermissionGranted();
        }
    }

    /**
     * 获取被拒绝的权限列表
     *
     * @param context     上下文
     * @param permissions 请求权限列表
     * @return <p>被拒绝的权限列表(如果为空代表所有权限都已授权)</p>
     */
    private static String[] getDeniedPermissions(Context context, String[] permissions) {
        // Keeps the input order. An empty result means everything is granted, and a null
        // permissions array would throw in the loop.
        List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissionList.add(permission);
            }
        }
        return deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
    }

    /**
     * 是否有永久拒绝的权限<栗子：勾选了不再提醒并且拒绝授权>
     *
     * @param context     上下文
     * @param permissions 请求权限列表
     * @return <ul>
     * <li>{@code true}: 有权限被拒绝授权</li>
     * <li>{@code false}: 没有权限被拒绝授权</li>
     * </ul>
     */
    private static boolean hasAlwaysDeniedPermission(Context context, String... permissions) {
        // Below API 23 there is no runtime dialog to decline, so nothing counts as permanently
        // denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        for (String permission : permissions) {
            // Casts to Activity, so the context must be one. A false rationale flag for any single
            // permission makes the whole result true.
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 权限请求的回调接口
     */
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied);
    }
}
