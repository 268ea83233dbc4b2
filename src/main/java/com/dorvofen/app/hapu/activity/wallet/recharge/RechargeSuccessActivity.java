/*
 * Shows the recharge-success layout with its default texts; unlike the password success screen, it
 * sets no result code.
 */
package com.dorvofen.app.hapu.activity.wallet.recharge;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class RechargeSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_recharge_success);


    }
}
