/*
 * Shows the purse balance layout and opens RechargeActivity or CashActivity on request. Both
 * handlers take a View, matching Android's signature for layout onClick handlers. They start the
 * target without extras and leave this screen on the back stack.
 */
package com.dorvofen.app.hapu.activity.purse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.cash.CashActivity;
import com.dorvofen.app.hapu.activity.wallet.recharge.RechargeActivity;

public class PurseBalanceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purse_balance);
    }

    public void toRecharge(View view) {
        startActivity(new Intent(this, RechargeActivity.class));
    }

    public void toCash(View view) {
        startActivity(new Intent(this, CashActivity.class));
    }
}
