/*
 * Lets the user rename a group. It shows the keyboard after half a second, keeps a live "n/24"
 * character counter, and on submit posts the intent's socialId with the typed title to
 * social/updateSocial.html. After the listener's onResult runs, it shows a toast, sets
 * RESULT_CODE_UPDATE_OK and finishes, so the caller can tell a rename happened.
 */
package com.dorvofen.app.hapu.activity.qq.mater;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class QQMasterMoreUpdateNameActivity extends BaseActivity {

    /**
     * This differs from QQMasterUpdateDescActivity's 43229, so a caller can tell which edit screen
     * returned.
     */
    public static final int RESULT_CODE_UPDATE_OK = 43222;

    EditText txtInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_master_more_update_name);
        txtInput = findViewById(R.id.txtInput);

        // The message is handled 500 ms later, after onCreate has returned, so the keyboard
        // request does not run while the screen is still being set up.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showInput(txtInput);
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);

        txtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over 24, for example "5/24" for five
                // characters. It only displays the length and does not cut the input short.
                setTextView(R.id.txtExt, txtInput.getText().toString().length() + "/24");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void submit(View view) {
        // The keyboard is hidden before the request starts, so it is not left over the progress
        // message.
        hideInput(txtInput);
        // The result code is set only in onResult.
        Map<String, String> params = new HashMap<>();
        // If the intent has no "socialId" extra, null is sent.
        params.put("socialId", getIntent().getStringExtra("socialId"));
        params.put("socialTitle", txtInput.getText().toString());
        HttpUtil.doPost("social/updateSocial.html", params, new OnHttpResultListener("正在修改，请稍后...") {
            @Override
            public void onResult(ActionResult data) {
                showToast("修改成功");
                // The result is set only in this callback, so leaving by back or without reaching
                // onResult keeps the default result code.
                QQMasterMoreUpdateNameActivity.this.setResult(RESULT_CODE_UPDATE_OK);
                finish();
            }
        });
    }
}
