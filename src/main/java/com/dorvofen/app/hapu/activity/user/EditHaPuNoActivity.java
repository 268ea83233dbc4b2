/*
 * Lets the user edit a value, filled in from the cached user's id, and saves it to the server
 * under the hapuNo key. onCreate fills the field, opens the keyboard after a delay and shows or
 * hides a clear icon as the text changes. submit sends the whole cached user record with hapuNo
 * added. On a successful response the cached user object is written back, a result code is set and
 * the screen closes; on failure the server message is shown and the screen stays open.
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

public class EditHaPuNoActivity extends BaseActivity {

    public EditHaPuNoActivity() {
    }

    /**
     * Passed to setResult after a successful save, so the screen that opened this one can tell a
     * save from a plain close.
     */
    public static final int RESULT_CODE_UPDATE_OK = 43234441;
    EditText txtInput;
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit_hapu_no);
        this.userInfo = getCurrentUserInfo();
        txtInput = (EditText) findViewById(R.id.txtInput);
        // The field is filled with the user id only when ToolUtil.stringNotNull accepts it;
        // otherwise it starts blank.
        if (ToolUtil.stringNotNull(userInfo.getUserId())) {
            txtInput.setText(userInfo.getUserId());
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
                // The clear icon is visible whenever at least one character is present: typing "a"
                // shows it, and deleting that character hides it again.
                if (s.toString().length() > 0) {
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    public void clearTxt(View view) {
        // setText triggers onTextChanged with empty text, which also hides the clear icon.
        txtInput.setText("");
    }

    public void submit(View view) {
        // The keyboard is hidden before the save request starts.
        hideInput(txtInput);
        updateByField("hapuNo", txtInput.getText().toString());
    }

    /**
     * The five cached fields are always sent, so the request carries a full record. field is put
     * last, so it overrides any key of the same name; hapuNo is not one of the five, so it becomes
     * a sixth key.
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
                    // Only a successful response stores the user, sets the result code and closes;
                    // any other response shows the server message and keeps the screen open.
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
