/*
 * Asks for the current pay password on the in-app keypad, checks it with the server, and finishes
 * with RESULT_CODE_CHECK_OK once the password is accepted. Keypad input is mirrored into txtInput
 * through onInput. The keypad's onSubmit callback does the check and posts the entry as
 * accountBalanceSecret.
 */
package com.dorvofen.app.hapu.activity.wallet.payManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.view.WalletPriceInputView;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.PasswordInputView;

import java.util.HashMap;
import java.util.Map;

public class PayPwdSetCheckOldActivity extends BaseActivity {
    public static final int RESULT_CODE_CHECK_OK = 23812737;

    PasswordInputView txtInput;
    WalletPriceInputView inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_pwd_set_check_old);

        txtInput = (PasswordInputView) findViewById(R.id.txtInput);
        inputView = new WalletPriceInputView(PayPwdSetCheckOldActivity.this, new WalletPriceInputView.OnInputListener() {
            @Override
            public boolean onSubmit() {
                // Any exception thrown while validating or sending the request becomes a generic
                // toast instead of propagating out of onSubmit.
                try {

                    // An empty entry shows a prompt and returns before any request is made.
                    if (ToolUtil.stringIsNull(txtInput.getText().toString())) {
                        showToast("请输入原支付密码");
                        return false;
                    }

                    Map<String, String> postMap = new HashMap<String, String>();
                    postMap.put("accountBalanceSecret", txtInput.getText().toString());
                    HttpUtil.doPost("AccountBalanceDetail/checkOldSecret.html", postMap, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult actionResult) {
                            // Success finishes with RESULT_CODE_CHECK_OK; a rejected password
                            // keeps the screen open and shows the server message.
                            if (actionResult.isSuccess()) {
                                setResult(RESULT_CODE_CHECK_OK);
                                finish();
                            } else {
                                showToast(actionResult.getMessage());
                            }
                        }
                    });

                } catch (Exception ex) {
                    showToast("未知异常");
                }
                // onSubmit returns false on every path, including after a request is sent;
                // finishing is left to the server callback.
                return false;
            }

            @Override
            public void onInput(String content) {
                txtInput.setText(content);
            }
        });

        // Opens the keypad 500 ms after onCreate through a main-thread Handler.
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
}
