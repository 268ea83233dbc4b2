/*
 * Displays the wallet question detail layout; no data is loaded here or read from the Intent.
 */
package com.dorvofen.app.hapu.activity.wallet.question;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class WalletQuestionInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_question_info);


    }
}
