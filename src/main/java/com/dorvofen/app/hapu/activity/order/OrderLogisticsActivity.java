/*
 * Shows shipping details from the intent's map, which holds an order or a refund. The tracking
 * number can be copied to the clipboard.
 */
package com.dorvofen.app.hapu.activity.order;

import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.Map;

/**
 * 查看物流：快递公司、运单号（可复制）和收货信息，数据为订单或退款的 map
 */
public class OrderLogisticsActivity extends BaseActivity {
    Map<String, String> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_logistics);
        data = getIntentData();
        setTextView(R.id.txtLogisticsName, data.get("logisticsName"));
        setTextView(R.id.txtLogisticsNo, getLogisticsNo());
        setTextView(R.id.txtReceiveName, data.get("receiveName"));
        setTextView(R.id.txtReceiveMobile, data.get("receiveMobile"));
        // Each address part is used only if present, so missing parts add nothing instead of
        // "null". For example, addressAll "A" with no addressInfo shows "A".
        setTextView(R.id.txtAddress, (ToolUtil.stringNotNull(data.get("addressAll")) ? data.get("addressAll") : "")
                + (ToolUtil.stringNotNull(data.get("addressInfo")) ? data.get("addressInfo") : ""));
    }

    /**
     * Orders keep the number as logisticsNo, refunds as logisticsNumber.
     */
    private String getLogisticsNo() {
        // The number falls back to logisticsNumber only when logisticsNo is empty or missing.
        return ToolUtil.stringNotNull(data.get("logisticsNo")) ? data.get("logisticsNo") : data.get("logisticsNumber");
    }

    public void copyNo(View view) {
        ToolUtil.copy(this, getLogisticsNo());
        showToast("运单号已复制");
    }
}
