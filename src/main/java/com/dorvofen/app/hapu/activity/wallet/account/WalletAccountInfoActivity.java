/*
 * Shows the wallet_account_info layout with no data loaded; WalletAccountListPagerView rows open
 * it with no extras.
 */
package com.dorvofen.app.hapu.activity.wallet.account;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class WalletAccountInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_account_info);
    }
}
