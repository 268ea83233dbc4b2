/*
 * Collects a verification code from the in-app keypad, checks it with the server, and returns
 * RESULT_CODE_CHECK_OK to the caller. The keypad (WalletPriceInputView) pushes each change into
 * txtInput through onInput. txtInput's completion listener turns btnSubmit on or off. submit posts
 * the code and finishes once the server accepts it. The masked mobile number of the current user
 * is shown above the input.
 */
package com.dorvofen.app.hapu.activity.wallet.payManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.view.WalletPriceInputView;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.PasswordInputView;

import java.util.HashMap;
import java.util.Map;

public class PayPwdSetCheckCodeActivity extends BaseActivity {
    public static final int RESULT_CODE_CHECK_OK = 123123123;

    TextView btnSubmit;
    UserInfo user;
    PasswordInputView txtInput;
    WalletPriceInputView inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_pwd_set_check_code);

        btnSubmit = (TextView) findViewById(R.id.btnSubmit);

        user = getCurrentUserInfo();
        String phone = user.getMobile();
        // This keeps the first three characters and everything from the eighth on, so
        // "abcdefghijk" becomes "abc****hijk"; a mobile shorter than seven characters makes
        // substring throw.
        setTextView(R.id.txtPhone, phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));

        txtInput = (PasswordInputView) findViewById(R.id.txtInput);
        txtInput.setInputListener(new PasswordInputView.InputListener() {
            @Override
            public void onInputCompleted(String text) {
                // Four or more characters switch the button to the blue drawable and make it
                // clickable; anything shorter reverts it to gray and unclickable.
                if (text.length() >= 4) {
                    btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
                    btnSubmit.setClickable(true);
                } else {
                    btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
                    btnSubmit.setClickable(false);
                }
            }
        });

        inputView = new WalletPriceInputView(PayPwdSetCheckCodeActivity.this, new WalletPriceInputView.OnInputListener() {
            @Override
            public boolean onSubmit() {
                return true;
            }

            @Override
            public void onInput(String content) {
                // Mirrors each keypad change into txtInput, which is the field that submit later
                // reads.
                txtInput.setText(content);
            }
        });
        // Handler() binds to the main thread's Looper here, so the keypad opens on the UI thread
        // 500 ms after onCreate rather than during it.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showPriceInput(null);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    public void showPriceInput(View v) {
        inputView.show();
        setBackgroundAlpha2(1f);
    }

    public void submit(View v) {
        // Repeats the four-character rule inside submit itself, so a short or empty code only
        // shows a toast and sends no request.
        if (ToolUtil.stringIsNull(txtInput.getText().toString()) || txtInput.getText().toString().length() < 4) {
            showToast("请输入验证码");
            return;
        }

        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("verifyCode", txtInput.getText().toString());
        HttpUtil.doPost("AccountBalanceDetail/checkVerifyCode.html", postMap, new OnHttpResultListener("正在验证，请稍后...") {
            @Override
            public void onResult(ActionResult actionResult) {
                // On success the screen finishes with RESULT_CODE_CHECK_OK; otherwise it stays
                // open and shows the server's message so the code can be retyped.
                if (actionResult.isSuccess()) {
                    setResult(RESULT_CODE_CHECK_OK);
                    finish();
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }
}
