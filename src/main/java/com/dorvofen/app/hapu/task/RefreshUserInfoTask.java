/*
 * Fetches the current user's record by user number in the background, saves it as JSON under the
 * user info preference key, and reports SUCCESS or the server's message to the listener.
 */
package com.dorvofen.app.hapu.task;

import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷新用户信息
 */
public class RefreshUserInfoTask extends AsyncTask {
    OnRefreshListener onRefreshListener;
    BaseActivity baseActivity;

    public RefreshUserInfoTask(BaseActivity baseActivity, OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
        this.baseActivity = baseActivity;
    }

    @Override
    public String doInBackground(String[] params) {

        Map<String, String> data = new HashMap<>();
        // A current user must exist; its id is sent as userNo.
        data.put("userNo", baseActivity.getCurrentUserInfo().getUserId());
        ActionResult res = HttpUtil.doPost("user/queryUserByNo.html", data);

        if (res.isSuccess()) {
            // The cached static user is cleared before the new JSON is saved, so it no longer
            // holds the previous record.
            SysConstant.userInfo=null;
            DataUtil.putString(
                    baseActivity,
                    SysConstant.DATA_KEY_USER_INFO,
                    ToolUtil.mapToJson(res.getMapList()));
            return SUCCESS;
        } else {
            return res.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // The listener is optional; without one, the result is simply dropped.
        if (onRefreshListener != null)
            onRefreshListener.onResult(s);
    }

    public interface OnRefreshListener {
        void onResult(String result);
    }
}
