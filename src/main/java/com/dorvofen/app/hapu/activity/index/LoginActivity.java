/*
 * Phone-number entry screen that starts sending a verification code. A text watcher enables the
 * login button only when the field holds exactly 11 characters, and shows the clear icon when it
 * is non-empty. sendCode posts the number to user/sendVerifyCode.html and on success opens
 * LoginCheckCodeActivity2. When that screen returns LoginCheckCodeActivity.RESULT_CODE_CHECK_OK,
 * this activity finishes with RESULT_CODE_SEND_OK and the phone number; otherwise the caller sees
 * RESULT_CODE_NONE.
 */
package com.dorvofen.app.hapu.activity.index;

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
 * 手机号码填写 Activity类
 */
public class LoginActivity extends BaseActivity {
    EditText txtPhone;
    public static final int RESULT_CODE_NONE = 23234123;
    public static final int RESULT_CODE_SEND_OK = 23123123;

    TextView btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setResult(RESULT_CODE_NONE);

        txtPhone = (EditText) findViewById(R.id.txtPhone);
        btnLogin = (TextView) findViewById(R.id.btnLogin);
        txtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();

                // Only the length is checked, not the characters; e.g. "1381234567" has 10
                // characters and keeps the button gray and unclickable.
                if (str.length() != 11) {
                    btnLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
                    btnLogin.setClickable(false);
                } else {
                    btnLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
                    btnLogin.setClickable(true);
                }

                if (str.length() > 0) {
                    findViewById(R.id.imgClose).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.imgClose).setVisibility(View.GONE);
                }

            }
        });

        // Hidden at start because the watcher only runs on changes and the field begins empty.
        findViewById(R.id.imgClose).setVisibility(View.GONE);
    }

    /**
     * 手机号码删除
     *
     * @param view
     */
    public void clearTxt(View view) {
        // Setting empty text fires the watcher, which disables the button and hides the clear
        // icon.
        txtPhone.setText("");
    }


    /**
     * 发送验证码到手机号
     */
    public void sendCode(View view) {
        Map<String, String> parm = new HashMap<>();
        parm.put("mobile", txtPhone.getText().toString());
        HttpUtil.doPost("user/sendVerifyCode.html", parm, new OnHttpResultListener("正在发送验证码...") {
            @Override
            public void onResult(ActionResult result) {
                // A message containing "已获取" is treated as success, so the flow still moves on to
                // code entry in that case.
                if (result.getMessage().contains("已获取")) {
                    result.setSuccess(true);
                }

                if (result.isSuccess()) {
                    Intent intent = new Intent(LoginActivity.this, LoginCheckCodeActivity2.class);
                    intent.putExtra("phone", txtPhone.getText().toString());
                    startActivityForResult(intent, new OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // The phone is read from the field again here and returned to this
                            // activity's caller.
                            if (resultCode == LoginCheckCodeActivity.RESULT_CODE_CHECK_OK) {
                                Intent intent = new Intent();
                                intent.putExtra("phone", txtPhone.getText().toString());
                                setResult(RESULT_CODE_SEND_OK, intent);
                                finish();
                            }
                        }
                    });
                } else {
                    showToast(result.getMessage());
                    //验证码都没发出来
                }
            }
        });
    }
}
