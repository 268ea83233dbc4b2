/*
 * Confirms a pay-password change by reusing the recharge-success layout and replacing its title
 * and description.
 */
package com.dorvofen.app.hapu.activity.wallet.payManager;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class PayPwdSetSuccessActivity extends BaseActivity {
    public static final int RESULT_CODE_SUCCESS = 99999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_recharge_success);
        // Set in onCreate, so the caller gets RESULT_CODE_SUCCESS however this screen is closed.
        setResult(RESULT_CODE_SUCCESS);

        setTextView(R.id.txtTitle, "修改成功");
        setTextView(R.id.txtDesc, "支付密码修改成功");
    }
}
