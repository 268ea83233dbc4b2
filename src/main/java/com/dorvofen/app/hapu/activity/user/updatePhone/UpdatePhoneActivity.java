/*
 * Collects the new mobile number and asks the server to send a verification code to it, returning
 * that number to the caller when the request succeeds. A text watcher keeps the send button greyed
 * and unclickable until exactly 11 characters are typed, and shows the clear icon whenever there
 * is text. The activity starts with RESULT_CODE_NONE as its result and replaces it with
 * RESULT_CODE_SEND_OK plus a "phone" extra only after a successful send.
 */
package com.dorvofen.app.hapu.activity.user.updatePhone;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改新手机号
 */
public class UpdatePhoneActivity extends BaseActivity {
    public static final int RESULT_CODE_SEND_OK = 23123123;
    public static final int RESULT_CODE_NONE = 23234123;

    EditText txtPhone;
    TextView btnLogin;;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default result, so leaving by back returns RESULT_CODE_NONE with no data;
        // UpdatePhonePreActivity finishes on any code other than RESULT_CODE_SEND_OK.
        setResult(RESULT_CODE_NONE);

        setContentView(R.layout.user_update_phone);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        btnLogin = (TextView) findViewById(R.id.btnLogin);


        txtPhone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                String tempNum = editable.toString();

                // Length is the only check here: exactly 11 characters enable the button, and
                // anything else, including 12 or more, disables it; the content is not checked for
                // digits.
                if (tempNum.length() != 11) {
                    btnLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
                    btnLogin.setClickable(false);
                } else {
                    btnLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
                    btnLogin.setClickable(true);
                }

                if (tempNum.length() > 0) {
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });

        // Starts hidden because the watcher only runs once the text changes.
        findViewById(R.id.imgClose).setVisibility(View.GONE);

    }

    public void clearTxt(View view) {
        txtPhone.setText("");
    }

    public void sendCode(View view) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", txtPhone.getText().toString());
        HttpUtil.doPost("user/sendVerifyCodeModifyMobile.html", params, new OnHttpResultListener("正在发送验证码...") {
            @Override
            public void onResult(ActionResult result) {
                // A reply whose message contains "已获取" is handled as a success, so the flow moves
                // on to code entry instead of showing that message as an error.
                if (result.getMessage().contains("已获取")) {
                    result.setSuccess(true);
                }
                if (result.isSuccess()) {

                    Intent in = new Intent();
                    in.putExtra("phone", txtPhone.getText().toString());
                    setResult(RESULT_CODE_SEND_OK, in);
                    finish();

                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
}
