/*
 * Screen for adding a bank card. Submit opens the success screen for a result, and when that
 * screen returns, this one reports RESULT_CODE_ADD_OK to its caller and closes, whatever request
 * or result code came back.
 */
package com.dorvofen.app.hapu.activity.wallet.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class BankAddActivity extends BaseActivity {
    public static final int RESULT_CODE_ADD_OK = 234444;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_bank_add);
    }

    public void submit(View view) {
        Intent intent = new Intent(this, BankAddSuccessActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned code is not checked, so backing out of the success screen is also reported
        // as added.
        setResult(RESULT_CODE_ADD_OK);
        finish();
    }
}
