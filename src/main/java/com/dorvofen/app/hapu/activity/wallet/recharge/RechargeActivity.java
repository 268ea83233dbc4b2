/*
 * Lets the user type a recharge amount on the in-app keypad, pick a payment type in a dialog, and
 * then see the success screen. The keypad writes into txtMoney and toggles btnSubmit. submit
 * builds the dialog, and a selection starts RechargeSuccessActivity for a result. The return from
 * it finishes this screen with RESULT_CODE_RECHARGE_SUCCESS.
 */
package com.dorvofen.app.hapu.activity.wallet.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.purse.view.PurseRechargeTypeDialog;
import com.dorvofen.app.hapu.activity.wallet.view.WalletPriceInputView;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity {
    public static final int RESULT_CODE_RECHARGE_SUCCESS = 2312333;
    WalletPriceInputView inputView;
    TextView txtMoney;
    TextView btnSubmit;
    PurseRechargeTypeDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet_recharge);

        txtMoney = (TextView) findViewById(R.id.txtMoney);
        btnSubmit = (TextView) findViewById(R.id.btnSubmit);

        // The HTML anchor makes the agreement part of the sentence display as a link.
        ToolUtil.setTextViewLink((TextView) findViewById(R.id.txtDesc), "充值即代表同意<a href='#'>Hapu充值协议</a>");

        inputView = new WalletPriceInputView(RechargeActivity.this, new WalletPriceInputView.OnInputListener() {
            @Override
            public boolean onSubmit() {
                return true;
            }

            @Override
            public void onInput(String content) {
                txtMoney.setText(content);

                // The button is enabled only while the amount text is non-empty; deleting the last
                // digit disables it again.
                if (ToolUtil.stringIsNull(txtMoney.getText().toString())) {
                    btnSubmit.setClickable(false);
                    btnSubmit.setEnabled(false);
                } else {
                    btnSubmit.setClickable(true);
                    btnSubmit.setEnabled(true);
                }
            }
        });
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showPriceInput(null);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    public void showPriceInput(View v) {
        inputView.show();
        setBackgroundAlpha2(1f);
    }

    public void submit(View v) {
        // Two types are offered, in this order, under the keys "wxpay" and "alipay".
        List<PurseRechargeTypeDialog.PurseType> typeList = new ArrayList<PurseRechargeTypeDialog.PurseType>();
        typeList.add(new PurseRechargeTypeDialog.PurseType("wxpay",
                R.drawable.weixin_pay, "微信", ""));
        typeList.add(new PurseRechargeTypeDialog.PurseType("alipay",
                R.drawable.zhifubao_pay, "支付宝", ""));

        // The dialog is kept in a field so that its own listener can dismiss it; the field is
        // assigned before show(), so it is set by the time onSelect runs.
        dialog = new PurseRechargeTypeDialog(RechargeActivity.this, "10.5", typeList, new PurseRechargeTypeDialog.OnSelectListener() {
            @Override
            public void onSelect(PurseRechargeTypeDialog.PurseType type) {
                // Both types lead to the same path: the chosen type is not read, and
                // RechargeSuccessActivity opens with request code 100.
                dialog.dismiss();
                Intent it = new Intent(RechargeActivity.this, RechargeSuccessActivity.class);
                startActivityForResult(it, 100);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever request or result code comes back, this screen ends with
        // RESULT_CODE_RECHARGE_SUCCESS.
        setResult(RESULT_CODE_RECHARGE_SUCCESS);
        finish();
    }
}
