/*
 * Lets the user choose who may send private messages. Each option view's tag holds the value. That
 * value is posted as privateMessageSettings to the user update endpoint, together with five
 * profile fields from the cached user. On success the screen updates the cached user, returns
 * RESULT_CODE_UPDATE_OK and closes, and PrivateSettingActivity then refreshes its tip.
 */
package com.dorvofen.app.hapu.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class SendSelfSettingActivity extends BaseActivity {
    Map<String, String> data;
    UserInfo userInfo;
    public static final int RESULT_CODE_UPDATE_OK = 651215222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_private_setting_send_self);
        userInfo = getCurrentUserInfo();
        data = userInfo.toMap();
    }

    public void setSetting(View view) {
        // Every view wired to this handler needs a tag, because getTag() is dereferenced. A tag of
        // "2", for example, saves privateMessageSettings as "2", and PrivateSettingActivity shows
        // that as its second option.
        updateByField("privateMessageSettings", view.getTag().toString());
    }

    public void updateByField(final String field, String fieldValue) {
        updateByField(new String[]{field}, new String[]{fieldValue});
    }

    public void updateByField(final String[] field, String[] fieldValue) {
        // Local map that hides the data field. The request is built from userInfo, not from data.
        Map<String, String> data = new HashMap<>();
        data.put("birthday", userInfo.getBirthday());
        data.put("headPortrait", userInfo.getHeadPortrait());
        data.put("mobile", userInfo.getMobile());
        data.put("nickName", userInfo.getNickName());
        data.put("sex", userInfo.getSex());
        for (int i = 0; i < field.length; i++) {
            data.put(field[i], fieldValue[i]);
        }
        HttpUtil.doPost("user/updateUser.html", ToolUtil.mapToJson(data), new OnHttpResultListener("正在保存...") {
            @Override
            public void onResult(ActionResult result) {
                hideWait();
                if (result.isSuccess()) {
                    showToast("设置成功");
                    for (int i = 0; i < field.length; i++) {
                        userInfo.put(field[i], fieldValue[i]);
                    }
                    updateCurrentUserInfo(userInfo);
                    // The result is set before finish() so the calling screen receives it.
                    setResult(RESULT_CODE_UPDATE_OK);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

}
