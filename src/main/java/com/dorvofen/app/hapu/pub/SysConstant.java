/*
 * Process-wide holder of app settings and mutable global state: third-party app ids, server base
 * addresses, date patterns, preference keys, page sizes and action names, plus the cached user,
 * token, screen metrics and location. Many fields are non-final statics, so any code may reassign
 * them, and every reader then sees the new value.
 */
package com.dorvofen.app.hapu.pub;

import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.LocationInfo;

/**
 * 系统常量
 *
 */

public class SysConstant {
    //QQ AppId
    public final static String QQ_APPID = "YOUR_QQ_APP_ID";
    public final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    public final static String SHARE_WEIBO_APP_ID = "YOUR_WEIBO_APP_ID";
    public static boolean isDemo = false;

    /**
     * Null until some code stores a user; RefreshUserInfoTask sets it back to null after saving
     * fresh user JSON.
     */
    public static UserInfo userInfo;
    public static String ACCESS_TOKEN = "";

public final static String SERVER_URL ="http://app.server.example/";
    public static String SERVER_URL_HTTP ="https://app-server.oss.example/";
    /**
     * The image base address comes from the hapu.image.url system property. When that property is
     * unset, the built-in address is used instead. It is read once, when the class loads.
     */
    public static String SERVER_URL_SHOW_IMAGE =System.getProperty("hapu.image.url", "https://app-prd.oss.example/");

    //oss bucket
    public static final String bucketName = "app-prd";


    public final static String SERVER_URL_H5 = "http://manager.server.example/#/";


    public final static String TIME_FORMAT_H_M = "HH:mm";
    public final static String TIME_FORMAT_M_D = "MM-dd";
    public final static String TIME_FORMAT_M_D_H_M = "M月d日 H时m分";
    public final static String TIME_FORMAT_Y_M_D = "yyyy-MM-dd";
    public final static String TIME_FORMAT_Y_M_D_POINT = "yyyy.MM.dd";
    public final static String TIME_FORMAT_M_D_02 = "M月d日";
    public final static String TIME_FORMAT_M_D_H_M_02 = "MM/dd HH:mm";
    public final static String TIME_FORMAT_Y_M_D_H_M = "yyyy-MM-dd HH:mm";
    public final static String TIME_FORMAT_Y_M_D_H_M_S = "yyyy-MM-dd HH:mm:ss";
    public final static String TIME_FORMAT_Y_M_D_H_M_02 = "yyyy/MM/dd HH:mm";

    /**
     * 聊天消息全部读取完标记
     */
    public static final String RONGIM_MESSAGE_READ = "RONGIM_MESSAGE_READ";

    public final static String DATA_COLOR_MODAL = "color.modal";
    //推送开关标识
    public static String DATA_KEY_PUSH_ENABLE = "PushEnable";
    public static String DATA_KEY_USER = "DataUser";
    /**
     * RefreshUserInfoTask stores the user record as JSON under this preference key.
     */
    public static String DATA_KEY_USER_INFO = "DataUserInfo";
    public static String DATA_KEY_USER_COUNTRY = "DataUserCountry";


    /**
     * 每页分页数
     */
    public static String PAGE_LIMIT = "20";
    /**
     * 每页分页数
     */
    public static int PAGE_LIMIT_INT = 20;

    /**
     * 短分页数
     */
    public static String PAGE_LIMIT_SHORT = "6";
    public static int responseCode = 200;


    //当前屏幕宽度
    public static int screenWidth = 0;
    //当前屏幕高度
    public static int screenHeight = 0;
    //屏幕密度
    public static int di_density = 0;

    /**
     * Null until a location has been stored.
     */
    public static LocationInfo currentLocationInfo = null;

    /**
     * 记住的登录手机号key
     */
    public static String remeberLoginPhone = "remeberLoginPhone";

    /**
     * 记住的登录密码key
     */
    public static String remeberLoginPwd = "remeberLoginPwd";

    /**
     * 记住的登录区号key
     */
    public static String remeberLoginAreaCode = "remeberLoginAreaCode";

    public final static String ACTION_PAY_SUCCESS = "action.pay.success";
    public final static String ACTION_PAY_FAIL = "action.pay.fail";
    public final static String ACTION_REFRESH_USER_INFO = "action.refresh.user_info";


}
