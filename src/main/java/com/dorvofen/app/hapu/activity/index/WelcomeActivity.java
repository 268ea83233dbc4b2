/*
 * Shows the current user's number, nickname and avatar under a black status bar, with the avatar
 * loaded through AsyncLoader and a default image as placeholder. The submit handler opens
 * MainActivity and finishes this screen, so pressing back does not return here.
 */
package com.dorvofen.app.hapu.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.MainActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.util.AsyncLoader;

import qiu.niorgai.StatusBarCompat;

public class WelcomeActivity extends BaseActivity {
	
	AsyncLoader loader ;
	
	UserInfo userInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before the layout is set; its id, nickname and head-portrait path fill the views
		// below.
		userInfo = getCurrentUserInfo();
		
		loader = new AsyncLoader(this, R.drawable.default_image_01, false);
		
		setContentView(R.layout.activity_welcome);
		StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.black));
		StatusBarCompat.cancelLightStatusBar(this);
		
		
	
			
		setTextView(R.id.txtUserNo,userInfo.getUserId());
		setTextView(R.id.txtNickName, userInfo.getNickName());
		
		//头像
		ImageView imgHead = (ImageView) findViewById(R.id.imgHead);
		loader.displayImage(userInfo.getHeadPortrait(), imgHead);
	}
	
	/**
	 * 完成
	 */
	public void submit(View v){
		
		Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
		startActivity(intent);
		
		finish();
		
	}

}
