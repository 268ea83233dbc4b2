/*
 * Shows the transport "mine" page. toSetting opens TransportSettingActivity with a plain
 * startActivity, so no result comes back.
 */
package com.dorvofen.app.hapu.activity.transport.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class TransportMineActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle intentParam) {
		super.onCreate(intentParam);
		setContentView(R.layout.transport_mine);

	}

	public  void  toSetting(View e){
		Intent intent=new Intent(this, TransportSettingActivity.class);
		startActivity(intent);
	}
}
