/*
 * Sets the setting_account_destory_pre layout as this activity's content when it is created, and
 * does no other view wiring in this class.
 */
package com.dorvofen.app.hapu.activity.setting.accountManager;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.widget.CustCheckBox;

/**
 * 账户注销中心
 */
public class AccountDestoryPreActivity extends BaseActivity {

    CustCheckBox checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_account_destory_pre);
    }

}
