/*
 * Shows where the code was sent, lets the user resend it after a 60-second wait, and submits the
 * entered code together with the number passed in the "phone" extra. Background countdown threads
 * post the remaining seconds to textHandler, which is created on the main thread and is the only
 * place the resend button's text, colour and clickability change. On a successful check the cached
 * user's mobile is replaced, SysConstant.userInfo is cleared and the activity finishes with
 * RESULT_CODE_CHECK_OK; otherwise the result stays RESULT_CODE_NONE.
 */
package com.dorvofen.app.hapu.activity.user.updatePhone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 修改手机号---验证码
 */
public class UpdatePhoneCheckCodeActivity extends BaseActivity {
    /**
     * Same value as UpdatePhoneActivity.RESULT_CODE_NONE.
     */
    public static final int RESULT_CODE_NONE = 23234123;
    public static final int RESULT_CODE_CHECK_OK = 1231211;

    TextView txtCode;
    TextView btncode;
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code2);
        setResult(RESULT_CODE_NONE);
        txtCode = (TextView) findViewById(R.id.txtCode);
        btncode = (TextView) findViewById(R.id.btnCode);
        // Number whose code is being checked; both sendCode and checkCode send it as "mobile".
        phone = getIntent().getStringExtra("phone");
        txtCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Any non-empty code enables the confirm button; its length is not checked here,
                // and checkCode repeats the empty check before sending.
                if (txtCode.getText().toString().length() > 0) {
                    findViewById(R.id.btnLogin).setClickable(true);
                    findViewById(R.id.btnLogin).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
                } else {
                    findViewById(R.id.btnLogin).setClickable(false);
                    findViewById(R.id.btnLogin).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });

        setTextView(R.id.txtPhone, "已发送验证码至" + phone);


        // Starts the resend countdown as soon as the screen opens, since the previous screen has
        // already requested the code. Each loop sleeps about a second and then posts the count, so
        // the handler sees 60 after one second, 59 after two, and 1 after sixty.
        new Thread() {
            int count = 60;

            public void run() {
                while (count > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ee) {
                    }
                    textHandler.sendEmptyMessage(count);
                    count--;
                }
            }
        }.start();

    }

    Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the seconds left: at 1 the button shows 重新发送 and becomes clickable,
            // while above 1 it shows, for example, "59秒后可重发" and ignores taps.
            if (msg.what <= 1) {
                btncode.setText("重新发送");
                btncode.setClickable(true);
                btncode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
                btncode.setTextColor(getResources().getColor(R.color.white));
            } else {
                btncode.setText(msg.what + "秒后可重发");
                btncode.setClickable(false);
                btncode.setTextColor(getResources().getColor(R.color.blue_text2));
                btncode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_zise_blue_22dp_normal));
            }
        }
    };

    public void sendCode(View view) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        HttpUtil.doPost("user/sendVerifyCodeModifyMobile.html", params, new OnHttpResultListener("正在发送验证码...") {
            @Override
            public void onResult(ActionResult result) {

                // Same rule as in UpdatePhoneActivity: a message containing "已获取" counts as a
                // successful send, which also restarts the countdown.
                if (result.getMessage().contains("已获取")) {
                    result.setSuccess(true);
                }
                if (result.isSuccess()) {
                    setTextView(R.id.txtPhone, "已发送验证码至" + phone);
                    // Runs the same 60-tick countdown as onCreate.
                    new Thread() {
                        int count = 60;

                        public void run() {
                            while (count > 0) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception ee) {
                                }
                                textHandler.sendEmptyMessage(count);
                                count--;
                            }
                        }
                    }.start();
                } else {
                    showToast(result.getMessage());
                }
            }
        });

    }

    public void checkCode(View view) {
        // Stops an empty code before any request is made.
        if (ToolUtil.stringIsNull(txtCode.getText().toString())) {
            showToast("请输入验证码");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        params.put("verifyCode", txtCode.getText().toString());
        HttpUtil.doPost("user/checkVerifyCodeModifyMobile.html", params, new OnHttpResultListener("正在验证，请稍后...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    UserInfo userInfo = getCurrentUserInfo();
                    userInfo.setMobile(phone);
                    updateCurrentUserInfo(userInfo);
                    // Set to null only after updateCurrentUserInfo has been given the user with
                    // the new mobile.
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
