/*
 * Shows the privacy switches and the current private-message rule from the locally cached user
 * info, so nothing is fetched on open. initView fills the data map and the userInfo field and must
 * run before any bindButton call. Each switch change posts to the user update endpoint and applies
 * the change to the cached user only after the server reports success. When
 * SendSelfSettingActivity returns its success code, the tip text is rebuilt from the cached user.
 */
package com.dorvofen.app.hapu.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.SwitchButton;

import java.util.HashMap;
import java.util.Map;

public class PrivateSettingActivity extends BaseActivity {
    Map<String, String> data;
    UserInfo userInfo;
    public static final int RESULT_CODE_UPDATE_OK = 6512154;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_private_settting2);

        // Must come before the bindButton calls, which read data.
        initView();
        bindButton(R.id.switchButton1, "commentSettings", "1", "0");
        bindButton(R.id.switchButton2, "locationSettings", "1", "0");
        bindButton(R.id.switchButton3, "voiceSettings", "1", "0");
        bindButton(R.id.switchButton4, "videoSettings", "1", "0");
        bindButton(R.id.switchButton5, "personalizedRecommendation", "1", "0");
    }

    private void initView() {
        userInfo = getCurrentUserInfo();
        data = userInfo.toMap();
        // The values 1, 2 and 3 each pick a label. Any other value, such as 0, falls back to the
        // same label as 1.
        if (userInfo.getPrivateMessageSettings() == 1) {
            setTextView(R.id.txtPrivateSettingTip, "所有人");
        } else if (userInfo.getPrivateMessageSettings() == 2) {
            setTextView(R.id.txtPrivateSettingTip, "仅我关注的人");
        } else if (userInfo.getPrivateMessageSettings() == 3) {
            setTextView(R.id.txtPrivateSettingTip, "关闭私信");
        } else {
            setTextView(R.id.txtPrivateSettingTip, "所有人");
        }
    }

    public void toBlackUserList(View view) {
        Intent intent = new Intent(this, BlackUserListActivity.class);
        startActivity(intent);
    }

    public void toSendSelfSetting(View view) {
        Intent intent = new Intent(this, SendSelfSettingActivity.class);
        // Request code 100 is not checked on return; onActivityResult looks only at the result
        // code.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-running initView reloads userInfo and data from the cached user, which the other
        // screen has just updated, so the tip shows the new choice. The switches are not rebound.
        if (resultCode == SendSelfSettingActivity.RESULT_CODE_UPDATE_OK) {
            initView();
        }
    }

    private void bindButton(int resViewId, final String field, final String onValue, final String offValue) {
        SwitchButton button = (SwitchButton) (findViewById(resViewId));
        if (data.get(field) != null && data.get(field).equals(onValue)) {
            button.setChecked(true);
        } else {
            button.setChecked(false);
        }
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    updateByField(field, onValue);
                } else {
                    updateByField(field, offValue);
                }
            }
        });
    }

    public void updateByField(final String field, String fieldValue) {
        updateByField(new String[]{field}, new String[]{fieldValue});
    }

    public void updateByField(final String[] field, String[] fieldValue) {
        // This local map hides the data field, so saves never read or change the field. Every
        // request carries these five profile values taken from userInfo.
        Map<String, String> data = new HashMap<>();
        data.put("birthday", userInfo.getBirthday());
        data.put("headPortrait", userInfo.getHeadPortrait());
        data.put("mobile", userInfo.getMobile());
        data.put("nickName", userInfo.getNickName());
        data.put("sex", userInfo.getSex());
        // Changed keys are put after the profile values, so a key that matches one of them takes
        // the new value.
        for (int i = 0; i < field.length; i++) {
            data.put(field[i], fieldValue[i]);
        }
        HttpUtil.doPost("user/updateUser.html", ToolUtil.mapToJson(data), new OnHttpResultListener("正在保存...") {
            @Override
            public void onResult(ActionResult result) {
                hideWait();
                if (result.isSuccess()) {
                    showToast("设置成功");
                    // Only a successful save changes userInfo. The new values are then stored
                    // through updateCurrentUserInfo, so other screens that read the cached user
                    // see them.
                    for (int i = 0; i < field.length; i++) {
                        userInfo.put(field[i], fieldValue[i]);
                    }
                    updateCurrentUserInfo(userInfo);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
}
