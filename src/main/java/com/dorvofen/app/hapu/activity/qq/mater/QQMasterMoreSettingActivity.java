/*
 * A settings menu with two entries: the privacy screen, and the rename screen. The rename screen
 * gets this activity's own intent data so it can read socialId. Both are started with request code
 * 100.
 */
package com.dorvofen.app.hapu.activity.qq.mater;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class QQMasterMoreSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_master_more_setting);
    }

    public void toYinSiSetting(View view) {
        startActivityForResult(new Intent(this, QQMasterMoreYinSiActivity.class), 100);
    }

    public void toUpdateName(View view) {
        startActivityForResult(putIntent(new Intent(this, QQMasterMoreUpdateNameActivity.class), getIntentData()), 100);
    }
}
