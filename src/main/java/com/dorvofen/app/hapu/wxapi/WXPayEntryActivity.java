/*
 * Receives WeChat payment results through the SDK's event handler and passes them on to the rest
 * of the app as broadcasts. onCreate and onNewIntent both hand the launching intent to the IWXAPI,
 * which calls back onResp. onResp turns the response's error code into a success or failure
 * broadcast and also shows the message in txtResult.
 */
package com.dorvofen.app.hapu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    TextView txtResult;
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        
        txtResult = (TextView)findViewById(R.id.txtResult);
        
        // The handler must exist before handleIntent runs, and onNewIntent relies on it already
        // being set here.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls see it rather than the intent that
		// first started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		Intent intent = new Intent();
		// 5: pay-by-WeChat response
		if(resp.getType() == 5) {
			// Every outcome other than success sends action.pay.fail with an errorMsg extra, so
			// receivers only need to listen for two actions.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_COMM:
				result = "微信支付失败："+resp.errCode +"，" + resp.errStr;
				intent.setAction("action.pay.fail");
				intent.putExtra("errorMsg", result);
				sendBroadcast(intent);
				break;
			case BaseResp.ErrCode.ERR_OK:
				result = "微信支付成功";
				intent.setAction("action.pay.success");
				sendBroadcast(intent);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = "微信支付取消："+ resp.errCode +"，" + resp.errStr;
				intent.setAction("action.pay.fail");
				intent.putExtra("errorMsg", result);
				sendBroadcast(intent);
				break;
			default:
				result = "微信支付未知异常："+ resp.errCode +"，" + resp.errStr;
				intent.setAction("action.pay.fail");
				intent.putExtra("errorMsg", result);
				sendBroadcast(intent);
				break;
			}
		}
		// Responses of any other type leave result empty, which clears the text view.
		txtResult.setText(result);
	}
}
