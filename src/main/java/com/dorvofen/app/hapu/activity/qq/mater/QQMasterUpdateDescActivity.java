/*
 * Lets the user edit a group's description. The field is filled with the current socialDesc from
 * the intent, the keyboard appears after half a second, and a live "n/24" counter is shown. On
 * submit it posts socialId and the new socialDesc to social/updateSocial.html. After onResult it
 * shows a toast, sets RESULT_CODE_UPDATE_OK and finishes.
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

public class QQMasterUpdateDescActivity extends BaseActivity {

    public static final int RESULT_CODE_UPDATE_OK = 43229;
    EditText txtInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_master_update_desc);
        txtInput = findViewById(R.id.txtInput);

        // The message is handled 500 ms later, so the keyboard is requested after onCreate has
        // finished.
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
                // The counter text is length over 24, for example "12/24". It does not limit what
                // can be typed.
                setTextView(R.id.txtExt, txtInput.getText().toString().length() + "/24");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The text is set after the watcher is attached, so the counter already shows the starting
        // length. A missing extra leaves the field empty and the counter at "0/24".
        txtInput.setText(getIntent().getStringExtra("socialDesc"));
    }

    public void submit(View view) {
        hideInput(txtInput);
        Map<String, String> params = new HashMap<>();
        // The id comes from the intent extras. QQMasterDetailActivity builds that intent from its
        // group data map.
        params.put("socialId", getIntent().getStringExtra("socialId"));
        params.put("socialDesc", txtInput.getText().toString());
        HttpUtil.doPost("social/updateSocial.html", params, new OnHttpResultListener("正在修改，请稍后...") {
            @Override
            public void onResult(ActionResult data) {
                showToast("修改成功");
                // The result code is set only when the update succeeds.
                QQMasterUpdateDescActivity.this.setResult(RESULT_CODE_UPDATE_OK);
                finish();
            }
        });
    }
}
