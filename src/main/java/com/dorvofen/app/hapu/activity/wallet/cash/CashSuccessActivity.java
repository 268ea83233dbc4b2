/*
 * Screen that only inflates the wallet_cash_success layout after the base activity setup, and
 * holds no state or logic of its own.
 */
package com.dorvofen.app.hapu.activity.wallet.cash;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class CashSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_cash_success);
    }
}
