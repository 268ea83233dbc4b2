/*
 * Shows the first page of a payment sheet, with the product title and the amount taken from the
 * bottom view, and lets the user pay, open the payment-type page or close the popup. setBottomView
 * must run before onCreate, because onCreate reads the bottom view's name, amount and pager. The
 * pay button sends whichever method setPayType stored last.
 */
package com.dorvofen.app.hapu.view.payView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;

import java.text.DecimalFormat;
import java.util.Map;

public class ProductPay01View extends BaseView {
	/**
	 * Method code "1" is what the pay button sends until setPayType replaces it.
	 */
	String payMethod = "1";
	BaseActivity baseActivity;
	
	public ProductPay01View(Context context) {
		super(context);
		// The context must be a BaseActivity, or this cast throws ClassCastException.
		baseActivity = (BaseActivity) context;
	}

	ProductPayBottomView bottomView;
	CustViewPager viewPager;
	public ProductPay01View setBottomView(ProductPayBottomView bottomView) {
		this.bottomView = bottomView;
		this.viewPager = bottomView.viewPager;
		return this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LayoutInflater.from(getContext()).inflate(R.layout.product_pay_bottom_view_01, this);
		setTextView(R.id.txtProductTitle, bottomView.productName);
		// Always two decimals, so 12.5 shows as "12.50".
		setTextView(R.id.txtPayMoney, new DecimalFormat("0.00").format(bottomView.payMoney));
		
		findViewById(R.id.btnPay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomView.createPayOrder(payMethod);
			}
		});
		
		findViewById(R.id.contentType).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 1 is the second page of the shared pager.
				viewPager.setCurrentItem(1);
			}
		});
		
		findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseActivity.hidePop();
			}
		});
	}

	public void setPayType(Map<String, String> map) {
		// The map must hold "paymentMode", because a null value makes the equals calls below
		// throw.
		payMethod = map.get("paymentMode");
		ImageView img = (ImageView) findViewById(R.id.imgPayType);
		// A code that matches no branch keeps the old icon and label, but it still becomes the
		// method that pay sends.
		if(payMethod.equals(ProductPayBottomView.PAY_TYPE_ALI)){
			img.setImageDrawable(getResources().getDrawable(R.drawable.zhifubao));
			baseActivity.setTextView(R.id.txtPayTypeName, "支付宝", this);
		}else if(payMethod.equals(ProductPayBottomView.PAY_TYPE_WX)){
			img.setImageDrawable(getResources().getDrawable(R.drawable.weixin_pay));
			baseActivity.setTextView(R.id.txtPayTypeName, "微信", this);
		}else if(payMethod.equals(ProductPayBottomView.PAY_TYPE_BANK)){
			img.setImageDrawable(getResources().getDrawable(R.drawable.zhaoshang_pay));
			baseActivity.setTextView(R.id.txtPayTypeName, "招商银行", this);
		}else if(payMethod.equals(ProductPayBottomView.PAY_TYPE_WALLET)){
			img.setImageDrawable(getResources().getDrawable(R.drawable.qianbao_pay));
			baseActivity.setTextView(R.id.txtPayTypeName, "钱包支付", this);
		}
	}

}
