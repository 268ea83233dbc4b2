/*
 * Shows the answer text that HelpChatActivity passes in the "data" extra when a question is
 * tapped.
 */
package com.dorvofen.app.hapu.activity.user.help;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class HelpChatDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_help_chat_detail);
        String data=getIntent().getStringExtra("data");
        setTextView(R.id.txtDesc,data);
    }
}
