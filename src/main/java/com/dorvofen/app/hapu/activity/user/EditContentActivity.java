/*
 * Edits the current user's profile text and saves it to the server. onCreate fills the field from
 * the cached user, opens the keyboard after a delay and keeps a length counter up to date. submit
 * sends the whole user record with the edited field added. Only a successful response updates the
 * cached user, sets the result code and closes the screen; on failure the server message is shown
 * and the screen stays open.
 */
package com.dorvofen.app.hapu.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class EditContentActivity extends BaseActivity {

    public EditContentActivity() {
    }

    /**
     * Passed to setResult after a successful save, so the screen that opened this one can tell a
     * save from a plain close.
     */
    public static final int RESULT_CODE_UPDATE_OK = 43222;
    EditText txtInput;
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit_content);
        // Working copy of the cached user; the new profile is written into it and stored back only
        // after the server accepts the change.
        this.userInfo = getCurrentUserInfo();
        txtInput = (EditText) findViewById(R.id.txtInput);
        // The field is filled only when ToolUtil.stringNotNull accepts the stored profile;
        // otherwise it starts blank.
        if (ToolUtil.stringNotNull(userInfo.getPersonalProfile())) {
            txtInput.setText(userInfo.getPersonalProfile());
        }

        //延迟显示键盘
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showInput(txtInput);

            }
        };
        // The message carries no data; the handler is created on the main thread in onCreate, and
        // the 500 ms delay sets when the keyboard opens.
        handler.sendEmptyMessageDelayed(0, 500);
        txtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 24; for example, typing five characters shows
                // "5/24".
                setTextView(R.id.txtExt, txtInput.getText().toString().length() + "/24");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void submit(View view) {
        // The keyboard is hidden before the save request starts.
        hideInput(txtInput);
        updateByField("personalProfile", txtInput.getText().toString());
    }

    /**
     * The five cached fields are always sent, so the request carries a full record. field is put
     * last, so it overrides any key of the same name; personalProfile is not one of the five, so
     * it becomes a sixth key.
     */
    public void updateByField(final String field, final String fieldValue) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("birthday", userInfo.getBirthday());
        params.put("headPortrait", userInfo.getHeadPortrait());
        params.put("mobile", userInfo.getMobile());
        params.put("nickName", userInfo.getNickName());
        params.put("sex", userInfo.getSex());
        params.put(field, fieldValue);


        // The parameters are sent as JSON built by ToolUtil.mapToJson, not as the raw map.
        HttpUtil.doPost("user/updateUser.html", ToolUtil.mapToJson(params), new OnHttpResultListener("正在保存...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("设置成功");
                    // The cache changes only after the server accepts the value, so a failed save
                    // leaves the stored profile as it was.
                    userInfo.setPersonalProfile(fieldValue);
                    updateCurrentUserInfo(userInfo);
                    setResult(RESULT_CODE_UPDATE_OK);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    @Override
    public void finish(View view) {
        // Closing through the view handler hides the keyboard first and then leaves the rest to
        // BaseActivity.
        hideInput(txtInput);
        super.finish(view);
    }
}
