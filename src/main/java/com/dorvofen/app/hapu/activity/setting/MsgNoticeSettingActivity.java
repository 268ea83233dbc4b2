/*
 * Loads the user's notification preferences from the server as a string map and binds each
 * on-screen switch to one key of that map. Toggling a switch writes "1" or "0" into the same map
 * and posts the whole map back. The switches are bound only inside the query callback, after the
 * map has been filled, so if the query fails they keep their layout defaults and no listeners.
 */
package com.dorvofen.app.hapu.activity.setting;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.SwitchButton;

import java.util.Map;

public class MsgNoticeSettingActivity extends BaseActivity {
    Map<String, String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_msg_notice_setting2);

        HttpUtil.doPost("userPersonalization/queryByUserNo.html", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // The map from this query is the only state the screen keeps, and every later
                    // save sends it back in full.
                    data = result.getMapList();
                    // This must run after the map is assigned, because bindButton reads it.
                    initView();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    private void initView() {
        bindButton(R.id.sbComment, "comment", "1", "0");
        bindButton(R.id.sbContentRecommend, "contentRecommend", "1", "0");
        bindButton(R.id.sbNewContent, "newContent", "1", "0");
        bindButton(R.id.sbNewFollow, "newFollow", "1", "0");
        bindButton(R.id.sbPraiseCollect, "praiseCollect", "1", "0");
        bindButton(R.id.sbPrivateLetter, "privateLetter", "1", "0");
        bindButton(R.id.sbServiceNotice, "serviceNotice", "1", "0");
        bindButton(R.id.sbShopNotice, "shopNotice", "1", "0");
        bindButton(R.id.sbSysMessageNotice, "sysMessageNotice", "1", "0");
    }

    private void bindButton(int resViewId, final String field, final String onValue, final String offValue) {
        SwitchButton button = (SwitchButton) (findViewById(resViewId));
        // A missing key or any value other than onValue shows as off: null gives unchecked, and so
        // does "0".
        if (data.get(field) != null && data.get(field).equals(onValue)) {
            button.setChecked(true);
        } else {
            button.setChecked(false);
        }
        // The listener is attached only after the initial setChecked, so showing the stored state
        // does not start a save.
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

    /**
     * The two arrays are parallel: field[i] is paired with fieldValue[i]. The shared map is
     * changed in place before the request, so it keeps the new value whatever the server answers.
     */
    public void updateByField(final String[] field, String[] fieldValue) {
        for (int i = 0; i < field.length; i++) {
            data.put(field[i], fieldValue[i]);
        }
        // The body is the entire preference map, not only the changed key. For example, toggling
        // newFollow off posts all keys with newFollow set to "0".
        HttpUtil.doPost("userPersonalization/modifyUserPersonalization.html", ToolUtil.mapToJson(data), new OnHttpResultListener("正在保存...") {
            @Override
            public void onResult(ActionResult result) {
                hideWait();
                if (result.isSuccess()) {
                    showToast("设置成功");
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
}
