/*
 * Wallet home screen that shows the wallet_main layout and sends taps to four wallet screens. Each
 * public toX(View) method is a layout click target that starts one activity with no extras.
 */
package com.dorvofen.app.hapu.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.account.WalletAccountActivity;
import com.dorvofen.app.hapu.activity.wallet.account.WalletAccountListActivity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayManagerActivity;
import com.dorvofen.app.hapu.activity.wallet.question.WalletQuestionListActivity;

public class WalletMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_main);
    }

    /**
     * The View argument exists only so the layout can bind this handler by name; it is not read.
     */
    public void toAccount(View view) {
        Intent intent = new Intent(this, WalletAccountActivity.class);
        startActivity(intent);
    }

    public void toWalletList(View view) {
        Intent intent = new Intent(this, WalletAccountListActivity.class);
        startActivity(intent);
    }

    public void toPayManager(View view) {
        Intent intent = new Intent(this, PayManagerActivity.class);
        startActivity(intent);
    }

    public void toQuestion(View view) {
        Intent intent = new Intent(this, WalletQuestionListActivity.class);
        startActivity(intent);
    }
}
