/*
 * Hub screen for the purse: after loading the purse_main layout it only routes, with each handler
 * starting one wallet activity through a plain explicit intent and no extras. None of them
 * finishes this activity, so Back returns here.
 */
package com.dorvofen.app.hapu.activity.purse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.account.WalletAccountListActivity;
import com.dorvofen.app.hapu.activity.wallet.bank.BankListActivity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayManagerActivity;
import com.dorvofen.app.hapu.activity.wallet.question.WalletQuestionListActivity;

public class PurseMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purse_main);
    }

    /**
     * Opens PurseBalanceActivity, from which the recharge and cash screens are reached.
     */
    public void toAccount(View view) {
        startActivity(new Intent(this, PurseBalanceActivity.class));
    }

    public void toWalletList(View view) {
        startActivity(new Intent(this, WalletAccountListActivity.class));
    }

    public void toPayManager(View view) {
        startActivity(new Intent(this, PayManagerActivity.class));
    }

    public void toBankList(View view) {
        startActivity(new Intent(this, BankListActivity.class));
    }

    public void toQuestion(View view) {
        startActivity(new Intent(this, WalletQuestionListActivity.class));
    }
}
