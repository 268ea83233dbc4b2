/*
 * Verification-code screen for the phone number passed in the intent. A PasswordInputView collects
 * the code and enables the login button at 4 characters. A 60-second countdown blocks resending
 * until it ends; txtTip then becomes a clickable resend link that calls sendCode, which restarts
 * the same timer. checkCode posts mobile and code to user/checkVerifyCode.html. On success it
 * stores the server message under SysConstant.DATA_KEY_USER_INFO, clears the cached
 * SysConstant.userInfo and finishes with RESULT_CODE_CHECK_OK.
 */
package com.dorvofen.app.hapu.activity.index;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.PasswordInputView;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆验证码检测
 */
public class LoginCheckCodeActivity extends BaseActivity {
    PasswordInputView codeView;
    TextView txtTip, btnLogin;
    String phone;
    String code;
    public static final int RESULT_CODE_NONE = 23234123;
    /**
     * LoginActivity compares the result of its code screen against this value.
     */
    public static final int RESULT_CODE_CHECK_OK = 1231211;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        phone = getIntent().getStringExtra("phone");
        // Leaving without verifying reports RESULT_CODE_NONE to the caller.
        setResult(RESULT_CODE_NONE);

        setTextView(R.id.txtPhone, "已发送验证码至" + phone);

        txtTip = (TextView) findViewById(R.id.txtTip);
        codeView = (PasswordInputView) findViewById(R.id.codeView);
        btnLogin = (TextView) findViewById(R.id.btnLogin);
        codeView.setInputListener(new PasswordInputView.InputListener() {
            @Override
            public void onInputCompleted(String text) {
                // The code is stored whatever its length; checkCode rejects anything shorter than
                // 4 characters.
                code = text;
                if (text.length() == 4) {
                    btnLogin.setAlpha(1.0f);
                    btnLogin.setClickable(true);
                } else {
                    btnLogin.setAlpha(0.3f);
                    btnLogin.setClickable(false);
                }
            }
        });

        // Runs for 60000 ms with a tick every 1000 ms; val is the whole number of seconds left,
        // e.g. 59400 ms shows 59.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int val = (int) (millisUntilFinished / 1000);
                txtTip.setClickable(false);
                txtTip.setText(Html.fromHtml("没收到短信验证码？<font color=\"#555cb4\"> " + val + "</font>秒后可重新获取"));
                txtTip.setTextColor(Color.parseColor("#999999"));
            }

            @Override
            public void onFinish() {
                // txtTip stays unclickable during ticks, so resending is possible only after this
                // point.
                txtTip.setText("重新获取");
                txtTip.setClickable(true);
                txtTip.setTextColor(Color.parseColor("#555cb4"));
                txtTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }.start();
    }

    CountDownTimer timer;

    //发送验证码到手机号
    public void sendCode(View view) {
        Map<String, String> parm = new HashMap<>();
        parm.put("mobile", phone);
        HttpUtil.doPost("user/sendVerifyCode.html", parm, new OnHttpResultListener("正在发送验证码...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("验证码发送成功");
                    // Restarting the shared timer makes the ticks disable txtTip again for another
                    // 60 seconds.
                    timer.start();
                } else {
                    showToast(result.getMessage());
                    //验证码都没发出来
                }
            }
        });
    }

    //发送确认
    public void checkCode(View view) {
        // Rejects a null, empty or short code before any request is sent.
        if (ToolUtil.stringIsNull(code) || code.length() < 4) {
            showToast("请输入验证码");
            return;
        }

        Map<String, String> parm = new HashMap<>();
        parm.put("mobile", phone);
        parm.put("verifyCode", code);

        HttpUtil.doPost("user/checkVerifyCode.html", parm, new OnHttpResultListener("正在验证，请稍后...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // On success, the message text is saved as the user-info string in local
                    // storage.
                    DataUtil.putString(LoginCheckCodeActivity.this, SysConstant.DATA_KEY_USER_INFO, result.getMessage());
                    // Clears the static copy so it no longer holds the user info from before this
                    // login.
                    SysConstant.userInfo = null;
                    setResult(RESULT_CODE_CHECK_OK);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

}
