/*
 * Confirmation screen shown after a review is submitted; it sets
 * OrderPingActivity.RESULT_CODE_PING_SUCCESS as its result at once, so however it is closed, the
 * screen that started it for a result gets the success code. The optional title and desc extras
 * replace the layout's texts only when they are non-empty.
 */
package com.dorvofen.app.hapu.activity.order;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;

public class OrderPingSuccessActivity extends BaseActivity {
    public static final int RESULT_CODE_PING_SUCCESS = 34347772;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_ping_success);

        setResult(OrderPingActivity.RESULT_CODE_PING_SUCCESS);

        String title = getIntent().getStringExtra("title");
        String desc = getIntent().getStringExtra("desc");

        if (ToolUtil.stringNotNull(title)) {
            setTextView(R.id.txtTitle, title);
        }

        if (ToolUtil.stringNotNull(desc)) {
            setTextView(R.id.txtDesc, desc);
        }

    }
}
