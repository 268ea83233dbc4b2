/*
 * Verifies the SMS code sent to the number passed in the "phone" extra. On start, a background
 * thread runs a 60-second countdown through textHandler, which greys out the resend button until
 * the count reaches 1. sendCode asks for a new code and, if that succeeds, starts the same
 * countdown again. checkCode posts the entered code; on success it stores the server's reply as
 * user info and finishes with RESULT_CODE_CHECK_OK. Every other exit keeps RESULT_CODE_NONE, and
 * both back paths ask for confirmation first.
 */
package com.dorvofen.app.hapu.activity.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.DataUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证短信验证码
 *
 */
public class LoginCheckCodeActivity2 extends BaseActivity {
	
	
	/**
	 * Result codes the caller compares against; only a successful code check replaces the NONE
	 * value set in onCreate.
	 */
	public static final int RESULT_CODE_NONE = 23234123;
	public static final int RESULT_CODE_CHECK_OK = 1231211;
	
	TextView txtCode;
	
	
    String phone;
	
    
    //倒数
    Handler textHandler = new Handler(){
    	// Created during activity construction, so it runs on that thread and may touch views;
    	// msg.what carries the seconds left, not a message type.
    	@Override
		public void handleMessage(Message msg) {
    		// The counting thread sends 60 down to 1, one per second, so the last message (1)
    		// arrives after about 60 seconds and restores the clickable resend state; larger
    		// values show "N seconds until resend" and block clicks.
    		if(msg.what <= 1){
    			String value = "重新发送";
    			btncode.setText(value);
    			btncode.setClickable(true);
    			btncode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
    			btncode.setTextColor(getResources().getColor(R.color.white));
    		}else{
    			String value = msg.what + "秒后可重发";
        		btncode.setText(value);
        		btncode.setClickable(false);
        		btncode.setTextColor(getResources().getColor(R.color.blue_text2));
        		btncode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_zise_blue_22dp_normal));
    		}
		} 
    };
    TextView btncode;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_code2);
		// Set up front so that leaving by back, the dialog or the system reports NONE unless
		// checkCode overrides it.
		setResult(RESULT_CODE_NONE);
		
		txtCode = (TextView) findViewById(R.id.txtCode);
		btncode = (TextView) findViewById(R.id.btnCode);
		
		// Reused for the on-screen text and as the "mobile" parameter of both requests.
		phone = getIntent().getStringExtra("phone");
		
	
		
		txtCode.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Keeps the login button grey and unclickable while the code field is empty.
				if(txtCode.getText().toString().length() > 0){
					findViewById(R.id.btnLogin).setClickable(true);
					findViewById(R.id.btnLogin).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
				}else{
					findViewById(R.id.btnLogin).setClickable(false);
					findViewById(R.id.btnLogin).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
				}
				
			}
		});
		setTextView(R.id.txtPhone,"已发送验证码至" + phone);
		// Only the timer starts here; no code request is made in onCreate.
		new Thread(){
			int count = 60;
			public void run() {
				// Sleeps before each send, so the first visible tick is 60 after one second and
				// the loop ends after sending 1.
				while(count > 0){
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					textHandler.sendEmptyMessage(count);
					count--;
				}
			};
		}.start();
		
	}
	
	public void sendCode(View v){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		
		HttpUtil.doPost("user/sendVerifyCode.html", params, new OnHttpResultListener("正在发送验证码...") {

			@Override
			public void onResult(ActionResult result) {
				
				// A reply saying the code was already obtained counts as success, so the countdown
				// restarts instead of an error toast.
				if(result.getMessage().contains("已获取")){
					result.setSuccess(true);
				}
				
				if(result.isSuccess()){
					
					setTextView(R.id.txtPhone,"已发送验证码至" + phone);
					
					new Thread(){
						int count = 60;
						public void run() {
							while(count > 0){
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
								}
								textHandler.sendEmptyMessage(count);
								count--;
							}
						};
					}.start();
				}else{
					showToast(result.getMessage());
				}
				
			}
		});	
	}
	
	
	/**
	 * 回退确认
	 */
	@Override
	public void finish(final View v) {

		// Overrides the base finish(View) handler; the activity closes only when the dialog is
		// confirmed.
		showDialog("验证码短信可能略有延迟，确定返回并重新开始", new onDialogClick() {

			@Override
			public void onClick() {
				
				LoginCheckCodeActivity2.super.finish(v);
			}
		});

	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the activity stays open until the dialog calls
		// finish().
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showDialog("验证码短信可能略有延迟，确定返回并重新开始", new onDialogClick() {

				@Override
				public void onClick() {
					
					finish();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void checkCode(View v){
		
		// Stops before any request when no code was typed.
		if(ToolUtil.stringIsNull(txtCode.getText().toString())){
			showToast("请输入验证码");
			return ;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		params.put("verifyCode", txtCode.getText().toString());
		HttpUtil.doPost("user/checkVerifyCode.html",
				params, new OnHttpResultListener("正在验证，请稍后...") {
					
					@Override
					public void onResult(ActionResult result) {
						if(result.isSuccess()){
						
							// The server's whole message string is saved under the user-info key,
							// then the static copy is cleared.
							DataUtil.putString(LoginCheckCodeActivity2.this, SysConstant.DATA_KEY_USER_INFO, result.getMessage());
							SysConstant.userInfo = null;
							setResult(RESULT_CODE_CHECK_OK);
							finish();
						}else{
							showToast(result.getMessage());
						}
					}
				
		});
		
	}
	

}
