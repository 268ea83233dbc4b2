/*
 * Gives tab-host screens the helpers that BaseActivity gives ordinary screens: the cached current
 * user, intent extras as a map, a reused toast, a reused wait dialog, confirm and tip dialogs, and
 * window dimming. The user is kept in the static SysConstant.userInfo, so this class and other
 * screens share it.
 */
package com.dorvofen.app.hapu.activity.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab host screens (MainActivity and the two publish pickers): what BaseActivity offers, for a
 * TabActivity. Its child BaseActivities add themselves to activities while they live.
 */
public class BaseTabActivity extends TabActivity {
    /**
     * Public so that child screens can register and unregister themselves; this class never reads
     * the list itself.
     */
    public List<BaseActivity> activities = new ArrayList<BaseActivity>();
    /**
     * Only one wait dialog at a time; it is null whenever none is showing.
     */
    ProgressDialog waitDialog;
    /**
     * One Toast is reused, so a new message replaces the text on screen instead of queueing behind
     * the last one.
     */
    Toast toast;

    /**
     * 当前登录用户
     */
    public UserInfo getCurrentUserInfo() {
        // The user JSON is read from storage only while nothing is cached. If the stored map is
        // empty, nothing is cached and null is returned, so the next call reads storage again.
        // Caching the user also sets SysConstant.ACCESS_TOKEN from the user's token.
        if (SysConstant.userInfo == null) {
            Map<String, String> map = ToolUtil.jsonToMap(DataUtil.getString(this, SysConstant.DATA_KEY_USER_INFO));
            if (map.size() > 0) {
                UserInfo userInfo = new UserInfo();
                userInfo.put(map);
                SysConstant.userInfo = userInfo;
                SysConstant.ACCESS_TOKEN = userInfo.getToken();
            }
        }
        return SysConstant.userInfo;
    }

    /**
     * Returns an empty map for a null intent or no extras. Extras that are not Strings come back
     * as null from getStringExtra, so their keys map to null.
     */
    public Map<String, String> getIntentData(Intent intent) {
        Map<String, String> data = new HashMap<>();
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                data.put(key, intent.getStringExtra(key));
            }
        }
        return data;
    }

    public void showToast(String s) {
        // An empty or null message is replaced with a generic network hint, so the toast is never
        // blank.
        if (ToolUtil.stringIsNull(s)) {
            s = "未知信息，请确认网络连接正常";
        }
        if (toast == null) {
            toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        } else {
            toast.setText(s);
        }
        toast.show();
    }

    public Dialog showWaitTranslate(String message) {
        // If a dialog is already showing, only its message changes; repeated calls never stack
        // several spinners.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.setMessage(message);
        } else {
            waitDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setMessage(message);
            waitDialog.show();
        }
        return waitDialog;
    }

    public void hideWait() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next showWaitTranslate
        // builds a new one.
        waitDialog = null;
    }

    public void showDialog(String title, String msg, final BaseActivity.onDialogClick onDialogClick) {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(title).setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDialogClick != null) {
                            onDialogClick.onClick();
                        }
                    }
                }).show();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is 确定, which closes it and then runs the
     * callback if one is given.
     */
    public void showDialogTip(String title, String msg, final BaseActivity.onDialogClick onDialogClick) {
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onDialogClick != null) {
                            onDialogClick.onClick();
                        }
                    }
                }).show();
    }

    /**
     * Dims the whole window while a child's popup shows (alpha below 1) and clears it after.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        // The check uses exact equality: only 1.0f removes the dim flag. Any other value, for
        // example 0.5f, sets that alpha and adds FLAG_DIM_BEHIND.
        if (alpha == 1.0f) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    public void hideTabHost() {
    }

    public void showTabHost() {
    }
}
