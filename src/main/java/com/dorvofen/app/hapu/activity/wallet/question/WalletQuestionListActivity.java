/*
 * Shows the wallet question list layout and opens the detail screen on request.
 */
package com.dorvofen.app.hapu.activity.wallet.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class WalletQuestionListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_question_list);

    }

    /**
     * Takes a View to fit the layout onClick signature. It passes no extras, so the detail screen
     * receives nothing about which item was tapped.
     */
    public void toInfo(View v) {
        startActivity(new Intent(this, WalletQuestionInfoActivity.class));
    }
}
