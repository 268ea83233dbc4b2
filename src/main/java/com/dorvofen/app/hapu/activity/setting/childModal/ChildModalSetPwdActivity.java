/*
 * Collects a four-character child-mode password through a WalletPriceInputView and copies each
 * input into the PasswordInputView field. Half a second after creation, a Handler opens the input
 * view. On submit, only a four-character entry opens ChildModalSetPwdOkActivity with request code
 * 100. Any other length shows a toast asking for the password.
 */
package com.dorvofen.app.hapu.activity.setting.childModal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.view.WalletPriceInputView;
import com.dorvofen.app.hapu.widget.PasswordInputView;

public class ChildModalSetPwdActivity extends BaseActivity {
    PasswordInputView txtInput;

    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.setting_child_modal_set_pwd);

        txtInput = (PasswordInputView) findViewById(R.id.txtInput);
        // onInput passes a String that setText writes over the field, so the field always shows
        // the input view's latest value rather than an appended one.
        inputView=new WalletPriceInputView(ChildModalSetPwdActivity.this, new WalletPriceInputView.OnInputListener() {
            @Override
            public void onInput(String val) {
                txtInput.setText(val);
            }

            @Override
            public boolean onSubmit() {
                //输入4位密码后才能进入下一步
                if (txtInput.getText().toString().length() == 4) {
                    Intent intent = new Intent(ChildModalSetPwdActivity.this, ChildModalSetPwdOkActivity.class);
                    startActivityForResult(intent, 100);
                    return true;
                } else {
                    showToast("请输入密码");
                    // Returning false reports to the input view that this submission was refused;
                    // the true branch above reports acceptance after the next screen is launched.
                    return false;
                }
            }
        });
        // The Handler defers show() by 500 ms so that the input view is opened after onCreate has
        // returned, not while the activity is still being built.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showInputView(null);
            }
        };
        handler.sendEmptyMessageDelayed(0, 500);
    }

    WalletPriceInputView inputView;
    /**
     * Takes a View so the method also fits a click-handler signature; the delayed handler calls it
     * with null. After showing the input view it sets the background alpha to 1.0f.
     */
    public void showInputView(View e) {
        inputView.show();

        setBackgroundAlpha2(1.0f);
    }
}
