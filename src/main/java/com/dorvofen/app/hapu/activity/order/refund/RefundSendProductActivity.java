/*
 * Displays the order_refund_send_product layout and nothing else; it reads no extras, makes no
 * requests and sets no result.
 */
package com.dorvofen.app.hapu.activity.order.refund;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;

public class RefundSendProductActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_send_product);
    }
}
