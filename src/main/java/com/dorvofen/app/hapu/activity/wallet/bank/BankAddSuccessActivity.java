/*
 * Shows the card-added confirmation layout and nothing else; BankAddActivity opens it for a result
 * and closes itself once it returns.
 */
package com.dorvofen.app.hapu.activity.wallet.bank;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class BankAddSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_bank_add_success);
    }
}
