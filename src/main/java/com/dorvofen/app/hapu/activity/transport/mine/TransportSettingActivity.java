/*
 * Shows the transport settings page. toNoticeSetting opens MsgNoticeSettingActivity from the
 * setting package with a plain startActivity, so nothing is returned to this screen.
 */
package com.dorvofen.app.hapu.activity.transport.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.setting.MsgNoticeSettingActivity;

public class TransportSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.transport_mine_setting);
    }

    public void toNoticeSetting(View e){
        Intent noticeIntent=new Intent(this, MsgNoticeSettingActivity.class);
        startActivity(noticeIntent);
    }
}
