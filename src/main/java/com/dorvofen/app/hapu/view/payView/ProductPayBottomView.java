/*
 * Drives the product payment bottom sheet. show builds a two-page pager that cannot be swiped
 * (page 0 ProductPay01View, page 1 ProductPay02View) and pops it up. It also registers a receiver
 * for "action.pay.success", which is unregistered when the popup is dismissed. createPayOrder asks
 * the server to create a payment for orderNo, then branches on the method code. Alipay runs
 * PayTask on a worker thread and posts back to mHandler; WeChat sends a PayReq built from server
 * fields; wallet checks that a pay password exists, collects it and confirms on the server. Every
 * reported outcome reaches the caller through OnPayListener.onResult.
 */
package com.dorvofen.app.hapu.view.payView;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.InputPayPwdActivity;
import com.dorvofen.app.hapu.activity.wallet.payManager.PayPwdSet1Activity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.util.alipay.demo.PayResult;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductPayBottomView {
	CustViewPager viewPager;
	DecimalFormat df=new DecimalFormat("0.00");
	BaseActivity baseActivity;
	String productName;
	/**
	 * Formatted with df for the password screen, e.g. 8.5 is sent as "8.50".
	 */
	Double payMoney;
	String orderNo;
	private OnPayListener onPayListener;

	public ProductPayBottomView(BaseActivity baseActivity,
			String orderNo, // 订单编号
			Double payMoney, 
			String productName, // 商品名称
			OnPayListener onPayListener) {
		this.baseActivity = baseActivity;
		this.onPayListener = onPayListener;
		this.orderNo = orderNo;
		this.productName = productName;
		this.payMoney = payMoney;
	}

	/**
	 * Filled by show; the order of insertion fixes the page index (0 method summary, 1 method
	 * list).
	 */
	List<BaseView> viewList = new ArrayList<BaseView>();

	@SuppressLint("InflateParams")
	public void show() {
		View view = baseActivity.getLayoutInflater().inflate(R.layout.product_pay_bottom_view, null);
		viewPager = (CustViewPager) view.findViewById(R.id.viewPager);
		final ProductPay01View pay01View = new ProductPay01View(baseActivity).setBottomView(this);
		final ProductPay02View pay02View = new ProductPay02View(baseActivity).setViewPager(viewPager).setPay01View(pay01View);
		viewList.add(pay01View);
		viewList.add(pay02View);
		// Both swipe directions are disabled, so pages change only through setCurrentItem calls in
		// the two views.
		viewPager.setCanLeft(false);
		viewPager.setCanRight(false);
		viewPager.init(viewList, new CustViewPager.OnPageListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(position==1){
					pay02View.refresh();
				}
			}
		});
		
		// Registration happens on every show and unregistration on every dismiss, so each show
		// must be paired with one dismiss.
		baseActivity.showBottomView(view).setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				baseActivity.setBackgroundAlpha2(1f);
				baseActivity.unregisterReceiver(receiver);
			}
		});
		IntentFilter filter = new IntentFilter("action.pay.success");
		baseActivity.registerReceiver(receiver, filter);
	}
	
	// 创建支付订单
	public void createPayOrder(final String payMethod){
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderNo); // 采购单ID
		map.put("payMethod", payMethod);
		// On success the server message carries the Alipay order string and the map list carries
		// the WeChat request fields.
		HttpUtil.doPost("pay/createOrder.html", map, new OnHttpResultListener("正在生成支付订单...") {
			public void onResult(ActionResult result) {
				if(result.isSuccess()){ // 成功
					if(payMethod.equals(PAY_TYPE_ALI)){ // 支付宝支付
						requestAli(result.getMessage());
					}else if(payMethod.equals(PAY_TYPE_WX)){ // 微信支付
						requestWxPay(result.getMapList());
					}else if(payMethod.equals(PAY_TYPE_WALLET)){ // 钱包支付
						// For wallet payments, the balance query decides the next step: the
						// payment goes ahead only when stringNotNull accepts accountBalanceSecret,
						// otherwise the user is sent to set a pay password first.
						HttpUtil.doPost("AccountBalanceDetail/queryAccountBalance.html", new OnHttpResultListener() {
							@Override
							public void onResult(ActionResult result) {
								if(result.isSuccess()){
									if(ToolUtil.stringNotNull((String) result.getMapList().get("accountBalanceSecret"))){
										startPayWallet();
									}else{
										// "Set now" opens PayPwdSet1Activity as a first-time setup
										// (isUpdate false); "later" does nothing and leaves the
										// sheet open.
										baseActivity.showDialog("您还没有设置支付密码", "去设置", "稍后设置", new BaseActivity.onDialogClick() {
											@Override
											public void onClick() {
												Intent intent = new Intent(baseActivity, PayPwdSet1Activity.class);
												intent.putExtra("isUpdate", false);
												baseActivity.startActivityForResult(intent, new BaseActivity.OnActivityResultListener() {
													@Override
													public void onActivityResult(int requestCode, int resultCode, Intent data) {
														// Only a completed password setup continues straight
														// into the wallet payment; any other result code
														// drops the flow.
														if(resultCode==PayPwdSet1Activity.RESULT_CODE_SET_OK)startPayWallet();
													}
												});
											}
										}, new BaseActivity.onDialogClick() {
											@Override
											public void onClick() {
											}
										});
									}
								}else{
									baseActivity.showToast(result.getMessage());
								}
							}
						});
					}else if(payMethod.equals(PAY_TYPE_BANK)){ // 银行卡支付
					}
				}else{
					baseActivity.showToast(result.getMessage());
				}
			}
		});
	}
	
	private void startPayWallet() {
		Intent intent = new Intent(baseActivity, InputPayPwdActivity.class);
		intent.putExtra("title", "支付金额");
		intent.putExtra("money", df.format(payMoney));
		baseActivity.startActivityForResult(intent, new BaseActivity.OnActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Any result other than RESULT_CODE_INPUT_OK, such as backing out, ends the
				// attempt without calling the listener.
				if(resultCode==InputPayPwdActivity.RESULT_CODE_INPUT_OK){
					Map<String, String> map = new HashMap<String, String>();
					// The entered password comes back in the "data" extra and is verified with
					// orderNo in one request that also completes the payment; failure only shows
					// the server message and keeps the sheet open.
					map.put("accountBalanceSecret", data.getStringExtra("data"));
					map.put("orderNo", orderNo); // 采购单ID
					HttpUtil.doPost("AccountBalanceDetail/checkPresentSecret.html", map, new OnHttpResultListener("正在支付订单，请稍后...") {
						public void onResult(ActionResult result) {
							if(result.isSuccess()){
								baseActivity.hidePop();
								onPayListener.onResult(true, null);
							}else{
								baseActivity.showToast(result.getMessage());
							}
						}
					});
				}
			}
		});
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "action.pay.success" is in the filter registered by show.
			if (intent.getAction().equals("action.pay.success")) {
				onPayListener.onResult(true, null);
			} else { // 支付失败
				onPayListener.onResult(false, intent.getStringExtra("errorMsg"));
			}
		}
	};

	/**
	 * String codes compared with the server's paymentMode values and sent as payMethod; the int
	 * constants below carry the same numbers.
	 */
	public static final String PAY_TYPE_ALI = "1";		// 支付宝支付
	public static final String PAY_TYPE_WX = "2";			// 微信支付
	public static final String PAY_TYPE_WALLET = "3";		// 钱包支付
	public static final String PAY_TYPE_BANK = "4";		// 银行卡支付
	
	public static final int PAY_TYPE_ALI_Int = 1;		// 支付宝支付
	public static final int PAY_TYPE_WX_Int = 2;			// 微信支付
	public static final int PAY_TYPE_WALLET_Int = 3;		// 钱包支付
	public static final int PAY_TYPE_BANK_Int = 4;		// 银行卡支付
	
	// ===================================支付宝支付===============================================
	private void requestAli(final String orderString){
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the Alipay flow returns, which is why it runs on its own
				// thread rather than the UI thread.
				PayTask alipay = new PayTask(baseActivity);
				Map<String, String> result = alipay.payV2(orderString, true);
				Log.i("msp", result.toString());
				Message msg = new Message();
				msg.obj = result;
				// The result map is posted to mHandler 500 ms later, so the listener is called on
				// mHandler's thread instead of the worker.
				mHandler.sendMessageDelayed(msg, 500);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressWarnings("unchecked")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			/**
			 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
			 */
			String resultInfo = payResult.getResult();// 同步返回需要验证的信息
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			baseActivity.hidePop();
			if (TextUtils.equals(resultStatus, "9000")) {
				onPayListener.onResult(true, null);
			} else {
				// Any exception thrown by the listener while reporting a failure is swallowed.
				try {
					onPayListener.onResult(false, payResult.getMemo());
				} catch (Exception e) {
				}
			}
		}
	};
	// ===================================支付宝支付===============================================

	// ===================================微信支付===============================================
	private void requestWxPay(Map<String, String> map){
		// A reply without the map list ends with a "server error" toast and no listener call.
		if(map==null){
			baseActivity.showToast("服务器异常");
			return;
		}
		// The appid from the server both creates the API object and is registered before sending,
		// so the request goes out under that app id.
		IWXAPI api = WXAPIFactory.createWXAPI(baseActivity, map.get("appid"));
		if(isWXAppInstalledAndSupported(api)){
			PayReq req = new PayReq();
			req.appId = map.get("appid");
			req.partnerId = map.get("partnerid");
			req.prepayId = map.get("prepayid");
			req.packageValue = map.get("payPackage");
			req.nonceStr = map.get("noncestr");
			req.timeStamp = map.get("timestamp");
			req.sign = map.get("sign");
			api.registerApp(map.get("appid"));
			api.sendReq(req);
		}else{
			baseActivity.showToast("暂未安装微信客户端");
		}
	}
	
	private boolean isWXAppInstalledAndSupported(IWXAPI api) {
		// Requires the WeChat app to be installed and its supported API level to be at least
		// PAY_SUPPORTED_SDK_INT.
		return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
	}
	// ===================================微信支付===============================================
	
	public interface OnPayListener {
		// 成功返回true，失败返回errorMsg
		public void onResult(boolean isSuccess, String errorMsg);
	}
}
