/*
 * Base for content views that act like pages inside a host Activity. It keeps that Activity and
 * forwards activity starts, waiting dialogs and alert dialogs to it. It also offers helpers for
 * setting text and looking up the current user. The lifecycle and data methods are empty hooks for
 * subclasses to override, and nothing here calls them. The waiting and dialog helpers act only
 * when the Activity is a BaseTabActivity or a BaseActivity; for any other Activity they do nothing
 * and return null.
 */
package com.dorvofen.app.hapu.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.common.BaseTabActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.model.sys.LocationInfo;
import com.dorvofen.app.hapu.pub.IData;
import com.dorvofen.app.hapu.pub.IRecycleData;
import com.dorvofen.app.hapu.pub.IResultCode;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseView extends LinearLayout implements IResultCode, IData, IRecycleData {
    /**
     * Set to true by onCreate and never reset here.
     */
    public boolean isCreate =false;
    /**
     * Host Activity. It is null when the three-argument constructor is used or when no Activity
     * wraps the context; startActivity and startActivityForResult then throw NullPointerException,
     * and the dialog helpers do nothing.
     */
    Activity context;
    /**
     * Created on the first showToast call and reused, so later messages replace the text of the
     * same toast.
     */
    Toast toast = null;
    private String pageTitle;
    /**
     * Request parameters collected through addParam; each put overwrites any earlier value for the
     * same key.
     */
    protected Map<String, String> params = new HashMap<>();

    /**
     * This constructor requires an Activity; the attribute-set constructor looks one up from its
     * context. Activity starts, dialogs and user lookup all go through context.
     */
    public BaseView(Context context) {
        super(context);
        this.context = (Activity) context;
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = findActivity(context);
    }

    /**
     * Unwraps ContextWrapper layers, such as a theme wrapper around an Activity, until an Activity
     * is found, and returns null once a context that is not a wrapper is reached.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseView addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public BaseView addParam(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    /**
     * 设置刷新控件监听，子类继承后重写就会生效
     */
    public void setRefreshLayout(SmartRefreshLayout mRefreshLayout) {
        // Pull-to-refresh is disabled, and any header movement made while dragging is closed
        // immediately, so the user can neither trigger a refresh nor drag out a refresh header.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                if (isDragging) {
                    mRefreshLayout.closeHeaderOrFooter();
                }
            }
        });
    }

    /**
     * A subclass override that skips super leaves isCreate false.
     */
    public void onCreate(){isCreate = true;}

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        context.startActivityForResult(intent,requestCode);
    }

    protected void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    /**
     * 短提示，根据内容长度自动计算显示时间
     *
     * @param msg 提示内容
     */
    public void showToast(String msg) {
        if (ToolUtil.stringIsNull(msg)) {
            msg = "未知信息，请确认网络连接正常";
        }
        // The duration value grows with message length: a 12-character message is at least 10 but
        // under 13 characters long, giving 1500, and a 35-character message gives 4000.
        int time = 1000;
        if (msg.length() >= 30) {
            time = 4000;
        } else if (msg.length() >= 20) {
            time = 3000;
        } else if (msg.length() >= 13) {
            time = 2500;
        } else if (msg.length() >= 10) {
            time = 1500;
        }
        // Only the first call passes a duration; later calls keep that toast's duration and just
        // change its text.
        if (toast == null) {
            toast = Toast.makeText(getContext(), msg, time);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public Dialog showWaitTranslate(String txt) {
        Dialog d = null;
        // BaseTabActivity is tested first, so its implementation wins if the Activity is both
        // types; a context of neither type leaves d null.
        if (context instanceof BaseTabActivity) {
            BaseTabActivity a = (BaseTabActivity) context;
            d = a.showWaitTranslate(txt);
        } else if (context instanceof BaseActivity) {
            BaseActivity a = (BaseActivity) context;
            d = a.showWaitTranslate(txt);
        }
        return d;
    }

    public void hideWait() {
        if (context instanceof BaseTabActivity) {
            BaseTabActivity a = (BaseTabActivity) context;
            a.hideWait();
        } else if (context instanceof BaseActivity) {
            BaseActivity a = (BaseActivity) context;
            a.hideWait();
        }
    }

    public void setTextView(int resId, String txt, View view) {
        // Any exception, such as a missing view for resId, is swallowed and the text is left
        // unchanged.
        try {
            if (ToolUtil.stringNotNull(txt)) {
                // replaceAll removes every occurrence of the text null, not only a whole value of
                // null, so "null" becomes empty and "nullable" becomes "able".
                txt = txt.replaceAll("null", "");
                TextView tv = view.findViewById(resId);
                tv.setText(txt);
            } else {// 如果为null 显示使用
                TextView tv = view.findViewById(resId);
                tv.setText("");
            }
        } catch (Exception e) {
        }

    }

    public void setTextView(int resId, String txt, View view, boolean isShowZero) {
        try {
            if (ToolUtil.stringNotNull(txt)) {
                txt = txt.replaceAll("null", "");
                // When isShowZero is true, a value of exactly "0" is shown as empty.
                if (isShowZero && txt.equals("0")) {
                    txt = "";
                }
                TextView tv = view.findViewById(resId);
                tv.setText(txt);
            } else {// 如果为null 显示使用
                TextView tv = view.findViewById(resId);
                tv.setText("");
            }
        } catch (Exception e) {
        }

    }



    public void setTextView(int resId, String txt) {
        try {
            if (ToolUtil.stringNotNull(txt)) {
                txt = txt.replaceAll("null", "");
                TextView tv = findViewById(resId);
                tv.setText(txt);
            } else {// 如果为null 显示使用
                TextView tv = findViewById(resId);
                tv.setText("");
            }
        } catch (Exception e) {
        }
    }

    public TextView getTextView(int resId) {
        TextView tv = (TextView) findViewById(resId);
        return tv;
    }

    public TextView getTextView(int resId, View view) {
        TextView tv = (TextView) view.findViewById(resId);
        return tv;
    }

    /**
     * 获取当前用户信息数据
     */
    public UserInfo getCurrentUserInfo() {
        UserInfo info = null;
        try {
            // The parsed user is cached in the static SysConstant.userInfo, so stored JSON is read
            // through DataUtil only until a user is found. An empty map or any exception returns
            // null and caches nothing.
            if (SysConstant.userInfo == null) {
                Map<String, String> map = ToolUtil.jsonToMap(DataUtil.getString(context, SysConstant.DATA_KEY_USER_INFO));
                if (map != null && map.size() > 0) {
                    info = new UserInfo();
                    info.put(map);
                    SysConstant.userInfo = info;
                }
            } else {
                info = SysConstant.userInfo;
            }
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * 获取当前用户ID
     */
    public String getCurrentUserId() {
        // Returns an empty string, not null, when no user info can be loaded.
        String userId = "";
        UserInfo info = getCurrentUserInfo();
        if (info != null) {
            userId = info.getUserId();
        }
        return userId;
    }

    public void showDialog(String title, String msg, BaseActivity.onDialogClick dialogClick) {
        if (context instanceof BaseTabActivity) {
            ((BaseTabActivity) context).showDialog(title, msg, dialogClick);
        } else if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog(title, msg, dialogClick);
        }
    }


    /**
     * 头部标题
     */
    public String getPageTitle() {
        return pageTitle;
    }

    public BaseView setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
        return this;
    }

    /**
     * 解析Intent获取参数
     */
    public Map<String, String> getIntentData(Intent intent) {
        Map<String, String> result = new HashMap<>();
        // Every extra key is read with getStringExtra, which gives null for extras that are not
        // strings, so such keys map to null.
        if (intent != null && intent.getExtras() != null && intent.getExtras().size() > 0) {
            Set<String> keys = intent.getExtras().keySet();
            for (String key : keys) {
                result.put(key, intent.getStringExtra(key));
            }
        }
        return result;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy(){

    }

    public void onBackPressed() {

    }

    public void clear(){

    }
    /**
     * 重新请求网络，子类根据需要重写
     */
    public void onRefresh(){};

    /**
     * 地址信息
     * @param loactionInfo
     * @param isSuccess 是否成功获取地址
     */
    public void onLocation(LocationInfo loactionInfo, boolean isSuccess){};

    /**
     * 恢复数据
     */
    public void onPrepared(){}

    /**
     * 保存数据
     * @param outState
     */
    public void onSaveInstanceState(Bundle outState){}

    /**
     * 搜索方法
     */
    public void search(){}

    /**
     * 读取方法
     */
    public void setValue(){}

    /**
     * 读取已阅读方法
     */
    public void setRead(){}

    /**
     * 上传方法（有上传文件）
     */
    public ActionResult uploadForResult(){ return null;}


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * The default data hooks return null and notifyDataSet does nothing until a subclass overrides
     * them.
     */
    @Override
    public List getData(int requestCode) {
        return null;
    }

    @Override
    public void notifyDataSet() {

    }

    @Override
    public List getRecycleData(int requestCode) {
        return null;
    }

    public void onDestory(){}

}
