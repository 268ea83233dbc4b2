/*
 * The second page of the payment sheet lists the payment methods the server offers and lets the
 * user pick one. When created, it inflates its layout and hides every row of contentList. It then
 * starts two requests: one for the account balance and one for the method list. Each returned
 * method reveals its matching row, and the touming overlay greys the row out when its status is
 * not "1". Picking an enabled row marks it with imgGou, moves the shared viewPager back to page 0
 * and passes the method's map to pay01View, so setViewPager and setPay01View must be called before
 * any click.
 */
package com.dorvofen.app.hapu.view.payView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class ProductPay02View extends BaseView {

	CustViewPager viewPager;
	ProductPay01View pay01View;
	LinearLayout contentList;
	/**
	 * Stays 0 until loadBalance succeeds; a reply that cannot be parsed keeps the last good value.
	 */
	Double accountBalance = 0d;
	/**
	 * Two-decimal pattern, so a balance of 12.5 is shown as "12.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	BaseActivity baseActivity;
	public ProductPay02View(Context context) {
		super(context);
		baseActivity = (BaseActivity) context;
	}

	public ProductPay02View setViewPager(CustViewPager viewPager) {
		this.viewPager = viewPager;
		return this;
	}

	public ProductPay02View setPay01View(ProductPay01View pay01View) {
		this.pay01View = pay01View;
		return this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LayoutInflater.from(getContext()).inflate(R.layout.product_pay_bottom_view_02, this);
		
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		
		
		contentList = (LinearLayout) findViewById(R.id.contentList);
		// Every row starts hidden, so only methods returned by the server ever become visible.
		for(int i=0;i<contentList.getChildCount();i++)contentList.getChildAt(i).setVisibility(View.GONE);
		loadBalance();
		Map<String, String> map = new HashMap<>();
		map.put("paymentScene", "1000");
		
		HttpUtil.doPost("pay/getPayMethods.html", map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess()){
					findViewById(R.id.contentNoResult).setVisibility(View.GONE);
					findViewById(R.id.contentList).setVisibility(View.VISIBLE);
					View view;
					for(int i=0;i<result.getResultList().size();i++){
						// Final because the row's click listener captures this map and later hands
						// it to pay01View.
						final Map<String, String> map = (Map<String, String>) result.getResultList().get(i);
						if(map.get("paymentMode").equals(ProductPayBottomView.PAY_TYPE_ALI)){
							view = findViewById(R.id.contentAlipay);
						}else if(map.get("paymentMode").equals(ProductPayBottomView.PAY_TYPE_WX)){
							view = findViewById(R.id.contentWxPay);
						}else if(map.get("paymentMode").equals(ProductPayBottomView.PAY_TYPE_BANK)){
							view = findViewById(R.id.contentBank);
						}else if(map.get("paymentMode").equals(ProductPayBottomView.PAY_TYPE_WALLET)){
							view = findViewById(R.id.contentWallet);
						}else continue;
						
						view.setVisibility(View.VISIBLE);
						// Any status other than "1" shows the overlay, and the click handler reads
						// that overlay to decide whether the method can be chosen.
						if(!map.get("status").equals("1")){
							view.findViewById(R.id.touming).setVisibility(View.VISIBLE);
						}
						view.setTag(map);
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// A greyed row only shows a "not supported yet" toast and selects
								// nothing.
								if(v.findViewById(R.id.touming).getVisibility()==View.VISIBLE){
									baseActivity.showToast("暂不支持此支付方式");
								}else{
									v.findViewById(R.id.imgGou).setVisibility(View.VISIBLE);
									viewPager.setCurrentItem(0);
									pay01View.setPayType(map);
								}
							}
						});
					}
				}else{
					findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
					findViewById(R.id.contentList).setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void refresh(){
		// Runs whenever page 1 is selected, so a checkmark from an earlier pick is cleared; every
		// child of contentList must contain an imgGou view.
		for(int i=0;i<contentList.getChildCount();i++)contentList.getChildAt(i).findViewById(R.id.imgGou).setVisibility(View.GONE);
	}

	private void loadBalance() {
		HttpUtil.doPost("AccountBalanceDetail/queryAccountBalance.html", new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess()){
					try {
						// A missing, non-string or non-numeric value is caught below, and the text
						// is still refreshed with the previous balance.
						accountBalance = Double.parseDouble((String) result.getMapList().get("accountBalance"));
					} catch (Exception e) {
						// keep the previous balance
					}
					setTextView(R.id.txtBalance, "余额："+df.format(accountBalance));
				}else{
					showToast(result.getMessage());
				}
			}
		});
	}
}
