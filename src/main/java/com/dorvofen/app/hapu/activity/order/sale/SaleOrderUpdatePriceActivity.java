/*
 * Lets the seller edit an order's product amount and shipping fee, starting from the values in the
 * order map passed in the intent. Each amount has its own WalletPriceInputView that writes into
 * one text field, and a watcher on each field trims the input to two decimals. submit checks both
 * fields, asks for confirmation, then posts the new amounts with the order number. On success it
 * returns RESULT_CODE_UPDATE_PRICE_OK, which makes the list page reload.
 */
package com.dorvofen.app.hapu.activity.order.sale;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.view.WalletPriceInputView;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class SaleOrderUpdatePriceActivity extends BaseActivity {

    /**
     * The list activity's onActivityResult checks for this value; it is sent as a result code, not
     * a request code.
     */
    public static final int RESULT_CODE_UPDATE_PRICE_OK = 342222;
    Map<String, String> data;
    WalletPriceInputView inputView;
    TextView txtPrice;
    TextView txtYunFei;
    WalletPriceInputView inputView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_order_update_price);
        data = getIntentData();

        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtYunFei = (TextView) findViewById(R.id.txtYunFei);
        // A missing or empty amount starts as empty text, which submit rejects until the user
        // enters a value.
        txtPrice.setText(ToolUtil.stringNotNull(data.get("moneyProduct")) ? data.get("moneyProduct") : "");
        txtYunFei.setText(ToolUtil.stringNotNull(data.get("moneyLogistics")) ? data.get("moneyLogistics") : "");
        // Both input views must exist before showPriceInput or showPriceInput2 is called, so they
        // are built here.
        apply();
        apply2();
    }

    public void submit(View view) {
        // The fields are checked in order, so an empty product amount is reported first even when
        // the fee is empty too.
        if (ToolUtil.stringIsNull(txtPrice.getText().toString())) {
            showToast("请输入订单金额");
            return;
        }
        if (ToolUtil.stringIsNull(txtYunFei.getText().toString())) {
            showToast("请输入运费");
            return;
        }
        showDialog("确定要修改价格吗？", new onDialogClick() {
            @Override
            public void onClick() {
                Map<String, String> arg = new HashMap<>();
                arg.put("orderNo", data.get("orderNo"));
                // Sends the text exactly as shown, already trimmed by the watchers; no number
                // parsing happens here.
                arg.put("moneyProduct", txtPrice.getText().toString());
                arg.put("moneyLogistics", txtYunFei.getText().toString());
                HttpUtil.doPost("Order/updateOrderPrice.html", arg, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            showToast("价格修改成功");
                            // The result is set before finish so the calling list receives it.
                            setResult(RESULT_CODE_UPDATE_PRICE_OK);
                            finish();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }

        });
    }


    private void apply() {
        inputView = new WalletPriceInputView(this, new WalletPriceInputView.OnInputListener() {
            @Override
            public void onInput(String price) {
                txtPrice.setText(price);
            }

            @Override
            public boolean onSubmit() {
                return true;
            }
        });

        txtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();

                // Keeps at most two digits after the first dot. For "12.345" the dot is at 2, and
                // 2 + 3 = 5 < 6, so the text becomes "12.34"; "12.34" itself is left as it is.
                // Calling setText inside afterTextChanged fires this watcher again, but the
                // trimmed text fails the length check, so the loop stops.
                if (temp.contains(".")) {
                    int posDot = temp.indexOf(".");
                    if (posDot + 3 < temp.length()) {
                        //截取一下
                        String data = temp.substring(0, posDot + 3);
                        txtPrice.setText(data);
                    }
                }
            }
        });
    }

    private void apply2() {
        inputView2 = new WalletPriceInputView(this, new WalletPriceInputView.OnInputListener() {
            @Override
            public void onInput(String price) {
                txtYunFei.setText(price);
            }

            @Override
            public boolean onSubmit() {
                return true;
            }
        });

        txtYunFei.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();

                // The same two-decimal trimming as the product amount, applied to the shipping
                // fee.
                if (temp.contains(".")) {
                    int posDot = temp.indexOf(".");
                    if (posDot + 3 < temp.length()) {
                        //截取一下
                        String data = temp.substring(0, posDot + 3);
                        txtYunFei.setText(data);
                    }
                }
            }
        });
    }


    public void showPriceInput(View view) {
        inputView.show();
        setBackgroundAlpha2(1f);
    }

    /**
     * Opens the fee's input view; showPriceInput does the same for the product amount.
     */
    public void showPriceInput2(View view) {
        inputView2.show();
        setBackgroundAlpha2(1f);
    }
}
