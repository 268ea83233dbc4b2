/*
 * First step of entering a pay password. Keystrokes from a WalletPriceInputView are copied into a
 * PasswordInputView, and submitting opens PayPwdSet2Activity with the typed value and the isUpdate
 * flag. When that second screen reports PayPwdSet2Activity.RESULT_CODE_SET_OK, this screen returns
 * its own RESULT_CODE_SET_OK and finishes; any other result leaves it open. The input view is
 * shown half a second after creation.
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
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.PasswordInputView;

public class PayPwdSet1Activity extends BaseActivity {
    PasswordInputView txtInput;
    WalletPriceInputView inputView;
    /**
     * Result code passed back to the caller only after the confirmation screen succeeds.
     */
    public static final int RESULT_CODE_SET_OK = 213128123; //密码设置成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_pwd_set1);
        txtInput = (PasswordInputView) findViewById(R.id.txtInput);

        //支付输入框
        inputView = new WalletPriceInputView(this, new WalletPriceInputView.OnInputListener() {
            @Override
            public void onInput(String contextStr) {
                // The displayed field is the only copy of the typed text; onSubmit reads it back
                // from there.
                txtInput.setText(contextStr);
            }

            @Override
            public boolean onSubmit() {
                try {
                    // An empty entry stops here with a toast and opens no next screen.
                    if (ToolUtil.stringIsNull(txtInput.getText().toString())) {
                        showToast("请输入支付密码");
                        return false;
                    }
                    //进入再次输入确认
                    Intent intent = new Intent(PayPwdSet1Activity.this, PayPwdSet2Activity.class);
                    intent.putExtra("pwd1",txtInput.getText().toString());
                    // Forwards the flag this screen received, defaulting to false when it is
                    // absent.
                    intent.putExtra("isUpdate", PayPwdSet1Activity.this.getIntent().getBooleanExtra("isUpdate", false));
                    startActivityForResult(intent, new OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == PayPwdSet2Activity.RESULT_CODE_SET_OK) {
                                setResult(RESULT_CODE_SET_OK);
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                    showToast("未知异常");
                }
                // Every path returns false, including success and the caught exception.
                return false;
            }
        });
        // The anonymous Handler is bound to the looper of the thread running onCreate, so the
        // delayed message runs showPriceInput on that thread 500 ms later.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showPriceInput(null);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * The View parameter is not read; the delayed handler passes null.
     */
    public void showPriceInput(View view) {
        inputView.show();
        setBackgroundAlpha2(1.0f);
    }
}
