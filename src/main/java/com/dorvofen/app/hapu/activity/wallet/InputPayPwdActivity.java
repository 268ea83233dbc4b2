/*
 * Collects a payment password through a keypad popup and hands it back to the calling screen as an
 * activity result. onCreate fills the amount, title and optional detail rows from the "money",
 * "title" and JSON "extList" extras. It then creates a WalletPriceInputView whose key presses are
 * copied into the password field, and opens it 500 ms later. On submit, a non-empty password is
 * returned under "data" with RESULT_CODE_INPUT_OK and the activity finishes.
 */
package com.dorvofen.app.hapu.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.wallet.view.WalletPriceInputView;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.widget.PasswordInputView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InputPayPwdActivity extends BaseActivity {
    /**
     * Callers check resultCode against this value; leaving any other way sets no result here, so
     * no password is delivered.
     */
    public static final int RESULT_CODE_INPUT_OK = 312378444;

    PasswordInputView txtInput;
    List<Map<String, String>> extList = new ArrayList<>();
    WalletPriceInputView inputView;
    LinearLayout contentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_input_pwd);
        contentList = (LinearLayout) findViewById(R.id.contentList);
        setTextView(R.id.txtMoney, getIntent().getStringExtra("money"));
        setTextView(R.id.txtTitle, getIntent().getStringExtra("title"));
        // A null list from jsonToList is tolerated, because refreshExtList treats null the same as
        // an empty list.
        extList = ToolUtil.jsonToList(getIntent().getStringExtra("extList"));
        refreshExtList();
        txtInput = (PasswordInputView) findViewById(R.id.txtInput);
        inputView = new WalletPriceInputView(this, new WalletPriceInputView.OnInputListener() {
            @Override
            public void onInput(String st) {
                // Each update replaces the whole field text with the string the keypad passes, so
                // the keypad view holds the full entered value.
                txtInput.setText(st);
            }

            @Override
            public boolean onSubmit() {
                try {
                    if (ToolUtil.stringIsNull(txtInput.getText().toString())) {
                        showToast("请输入密码");
                        return false;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("data", txtInput.getText().toString());
                    // The result must be set before finish() so the caller receives the password
                    // extra.
                    setResult(RESULT_CODE_INPUT_OK, intent);
                    InputPayPwdActivity.this.finish();
                    return false;
                } catch (Exception e) {
                    showToast("未知异常");
                    return false;
                }
            }
        });

        // A handler message shows the keypad 500 ms after creation instead of inside onCreate.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showPriceInput(null);
            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Reuses rows already in the layout rather than creating them: every child and the block's
     * parent are hidden first, then one row per entry is shown with its "key" and "value" in the
     * row's first two children. For example, 2 entries and 5 layout rows show rows 0 and 1 and
     * leave 2 to 4 hidden. The layout must hold at least as many rows as entries, or getChildAt
     * returns null.
     */
    private void refreshExtList() {
        for (int i = 0, len = contentList.getChildCount(); i < len; i++) {
            contentList.getChildAt(i).setVisibility(View.GONE);
        }
        ((View) contentList.getParent()).setVisibility(View.GONE);
        if (extList == null || extList.size() <= 0) return;
        ((View) contentList.getParent()).setVisibility(View.VISIBLE);
        for (int i = 0, len = extList.size(); i < len; i++) {
            Map<String, String> map = extList.get(i);
            ViewGroup contentItem = (ViewGroup) contentList.getChildAt(i);
            contentItem.setVisibility(View.VISIBLE);
            TextView txtKey = (TextView) contentItem.getChildAt(0);
            TextView txtValue = (TextView) contentItem.getChildAt(1);
            txtKey.setText(map.get("key"));
            txtValue.setText(map.get("value"));
        }
    }

    /**
     * Takes a View so the layout can bind it as a click handler; the delayed handler calls it with
     * null.
     */
    public void showPriceInput(View view) {
        inputView.show();
        setBackgroundAlpha2(1f);
    }
}
