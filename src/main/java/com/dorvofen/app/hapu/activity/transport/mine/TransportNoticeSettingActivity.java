/*
 * Displays the transport notification-settings layout and has no behaviour beyond setting its
 * content view.
 */
package com.dorvofen.app.hapu.activity.transport.mine;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class TransportNoticeSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle intentParam) {
        super.onCreate(intentParam);
        setContentView(R.layout.transport_mine_notice_setting);
    }
}
