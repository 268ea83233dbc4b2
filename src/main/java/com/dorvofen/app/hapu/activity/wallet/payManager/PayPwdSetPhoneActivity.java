/*
 * Shows the user's masked mobile number and, on submit, asks the server to send a verification
 * code. It returns RESULT_CODE_SEND_OK to the caller once sending succeeds.
 */
package com.dorvofen.app.hapu.activity.wallet.payManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;

public class PayPwdSetPhoneActivity extends BaseActivity {
    public static final int RESULT_CODE_SEND_OK = 42324234;

    UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        user = getCurrentUserInfo();
        setContentView(R.layout.pay_pwd_set_phone_confirm);

        String phone = user.getMobile();
        // Characters four to seven are replaced by "****"; a number shorter than seven characters
        // makes substring throw.
        setTextView(R.id.txtPhone, phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));

    }

    public void submit(View v) {
        HttpUtil.doPost("AccountBalanceDetail/sendVerifyCode.html", new HashMap(), new OnHttpResultListener("正在发送验证码...") {
            @Override
            public void onResult(ActionResult actionResult) {
                // a code that was already sent counts as success
                if (actionResult.getMessage() != null && actionResult.getMessage().contains("已获取")) {
                    actionResult.setSuccess(true);
                }
                if (actionResult.isSuccess()) {
                    // A success message, such as the already-sent case, is still shown before
                    // finishing; an empty message is skipped.
                    if (ToolUtil.stringNotNull(actionResult.getMessage())) {
                        showToast(actionResult.getMessage());
                    }
                    Intent i = new Intent();
                    // The empty Intent carries no extras; only the result code tells the caller
                    // that the code was sent.
                    setResult(RESULT_CODE_SEND_OK, i);
                    finish();
                } else {
                    // On failure the screen stays open, so submit can be tried again.
                    showToast(actionResult.getMessage());
                }
            }
        });
    }
}
