/*
 * Form for binding an Alipay account. The submit button looks active only while both the name and
 * account fields have text, and submit posts both values to the server. On success the entered
 * values go back to the caller with RESULT_CODE_BIND_OK and the screen closes; on failure the
 * screen stays open.
 */
package com.dorvofen.app.hapu.activity.wallet.cash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class CashNoAlipayBindActivity extends BaseActivity {

    /**
     * Result code a caller can match on in order to read the alipayName and alipayNo extras.
     */
    public static final int RESULT_CODE_BIND_OK = 34123123;
    EditText txtAlipayName;
    EditText txtAlipayNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_cash_no_alipay_bind);
        txtAlipayName = (EditText) findViewById(R.id.txtAlipayName);
        txtAlipayNo = (EditText) findViewById(R.id.txtAlipayNo);
        // Both fields share changeButton, so editing either one re-evaluates the button.
        txtAlipayNo.addTextChangedListener(new TextWatcher() {
            @Override

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                changeButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txtAlipayName.addTextChangedListener(new TextWatcher() {
            @Override

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                changeButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void changeButton() {
        // Looked up on every call rather than kept in a field.
        TextView btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        // Only clickability and background change here; enabled is not touched, so submit still
        // checks for empty input itself.
        if (ToolUtil.stringNotNull(txtAlipayName.getText().toString())
                && ToolUtil.stringNotNull(txtAlipayNo.getText().toString())) {
            btnSubmit.setClickable(true);
            btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
        } else {
            btnSubmit.setClickable(false);
            btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_gray_corner_touming_22dp_normal));
        }
    }

    public void submit(View view) {
        // Checks the name first and then the account, and toasts only the first empty one; for
        // example, with both empty it shows the name prompt.
        if (ToolUtil.stringIsNull(txtAlipayName.getText().toString())) {
            showToast("请输入支付宝真实姓名");
        } else if (ToolUtil.stringIsNull(txtAlipayNo.getText().toString())) {
            showToast("请输入支付宝账号");
        } else {
            Map<String, String> p = new HashMap<>();
            p.put("alipayName", txtAlipayName.getText().toString());
            p.put("alipayNo", txtAlipayNo.getText().toString());

            HttpUtil.doPost("user/bindAlipay.html", p, new OnHttpResultListener("正在绑定，请稍后...") {
                @Override
                public void onResult(ActionResult r) {
                    if (r.isSuccess()) {
                        Intent intent = new Intent();
                        // The field values are read again when the response arrives, so they
                        // reflect the fields at that moment.
                        intent.putExtra("alipayName", txtAlipayName.getText().toString());
                        intent.putExtra("alipayNo", txtAlipayNo.getText().toString());
                        setResult(RESULT_CODE_BIND_OK, intent);
                        finish();
                    } else {
                        // Shows the server message and then a fixed message about the server, one
                        // after the other.
                        showToast(r.getMessage());
                        showToast("服务器异常，接口暂未处理");
                    }
                }
            });
        }
    }
}
