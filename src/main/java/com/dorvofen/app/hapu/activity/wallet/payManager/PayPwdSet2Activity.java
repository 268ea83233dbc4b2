/*
 * Second step of setting the payment password. The user re-enters the password on a
 * WalletPriceInputView keypad, and the entry must equal pwd1 from the previous screen's extra. On
 * a match, the value is posted to the modify endpoint or the set endpoint, chosen by isUpdate, and
 * then PayPwdSetSuccessActivity is opened. Only when that screen returns RESULT_CODE_SUCCESS does
 * this activity set RESULT_CODE_SET_OK and finish. The keypad opens by itself 500 ms after
 * creation.
 */
package com.dorvofen.app.hapu.activity.wallet.payManager;

import android.content.Intent;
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

public class PayPwdSet2Activity extends BaseActivity {
    PasswordInputView txtInput;
    WalletPriceInputView inputView;
    /**
     * Returned to the caller only after the server accepted the password and the success screen
     * returned its own success code.
     */
    public static final int RESULT_CODE_SET_OK = 213128123; //密码设置成功

    boolean isUpdate = false;
    String pwd1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_pwd_set2);
        isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        // Value typed on the first screen; every submission is compared against it.
        pwd1 = getIntent().getStringExtra("pwd1");
        txtInput = (PasswordInputView) findViewById(R.id.txtInput);
        //支付输入框
        inputView = new WalletPriceInputView(this, new WalletPriceInputView.OnInputListener() {
            @Override
            public void onInput(String contextStr) {
                txtInput.setText(contextStr);
            }

            @Override
            public boolean onSubmit() {
                try {
                    if (ToolUtil.stringIsNull(txtInput.getText().toString())) {
                        showToast("请输入支付密码");
                        return false;
                    }
                    //校验输入是否为数字
                    Double.parseDouble(txtInput.getText().toString());
                    // A missing pwd1 extra would throw here and also end in the catch block's
                    // toast.
                    if (!pwd1.equals(  txtInput.getText().toString() )) {
                        showToast("两次输入的密码不一致");
                        return false;
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("accountBalanceSecret", txtInput.getText().toString());
                    // isUpdate, read from the launching intent, decides between modifying an
                    // existing password and setting a first one.
                    HttpUtil.doPost(isUpdate ? "AccountBalanceDetail/modifyAccountBalanceSecret.html" : "AccountBalanceDetail/setAccountBalanceSecret.html", map, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                Intent intent = new Intent(PayPwdSet2Activity.this, PayPwdSetSuccessActivity.class);
                                startActivityForResult(intent, new OnActivityResultListener() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        if (resultCode == PayPwdSetSuccessActivity.RESULT_CODE_SUCCESS) {
                                            // If the success screen closes with any other code,
                                            // the password is already saved on the server but this
                                            // activity stays open and returns no result.
                                            setResult(RESULT_CODE_SET_OK);
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    showToast("未知异常");
                }
                return false;
            }
        });
        // A one-shot Handler message sent with a 500 ms delay; its content is ignored and it only
        // opens the keypad.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showPriceInput(null);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Also usable as a click handler; the view argument is unused, so the delayed message passes
     * null. It shows the keypad and sets the background alpha to 1.0f.
     */
    public void showPriceInput(View view) {
        inputView.show();
        setBackgroundAlpha2(1.0f);
    }
}
