/*
 * Collects a tracking number and a courier for an order being shipped, and posts them to the
 * shipment endpoint. The number is either typed into txtExpressNo or filled in by the scanner
 * screen; the courier comes back from the selection screen as a map. submit checks that both are
 * present, then sends orderNo from the launch extras together with logisticsNo and logisticsId. On
 * success it closes with RESULT_CODE_FA_HUO_SUCCESS so the caller can react.
 */
package com.dorvofen.app.hapu.activity.order.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.util.ScannerActivity;
import com.dorvofen.app.hapu.activity.util.SelectExpressActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class SaleOrderFaHuoActivity extends BaseActivity {
    public static final int RESULT_CODE_FA_HUO_SUCCESS = 3242322;
    /**
     * Extras from the launching order screen; only "orderNo" is read here.
     */
    Map<String,String> data;
    /**
     * Courier picked in the selection screen; it stays null until one is chosen.
     */
    Map<String,String> express;

    TextView txtExpressNo,txtExpressName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_order_fa_huo);
        this.data = getIntentData();

        txtExpressNo = (TextView) findViewById(R.id.txtExpressNo);
        txtExpressName = (TextView) findViewById(R.id.txtExpressName);
    }

    /**
     * 扫一扫
     * @param view
     */
    public void scannerCode(View view){
        // Both child screens use request code 100, and their results are told apart by resultCode
        // alone.
        startActivityForResult(new Intent(this, ScannerActivity.class),100);
    }

    /**
     * 选择快递公司
     * @param view
     */
    public void selectExpress(View view){
        startActivityForResult(new Intent(this, SelectExpressActivity.class),100);
    }

    /**
     * 提交
     * @param view
     */
    public void submit(View view){
        // The number is read from the view at submit time, so a scanned value can still be edited
        // before it is sent.
        if(ToolUtil.stringIsNull(txtExpressNo.getText().toString())){
            showToast("请输入快递单号");
            return;
        }

        // The tracking number is checked first, so with both fields empty only its message is
        // shown.
        if(this.express==null || this.express.size()<=0){
            showToast("请选择快递公司");
            return;
        }

        Map<String,String> params = new HashMap<>();
        params.put("orderNo",this.data.get("orderNo"));
        params.put("logisticsNo",this.txtExpressNo.getText().toString());
        params.put("logisticsId",this.express.get("id"));

        HttpUtil.doPost("Order/orderForShipment.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if(actionResult.isSuccess()){
                    showToast("订单已发货");
                    // No intent data is returned; the caller acts on the result code only.
                    setResult(RESULT_CODE_FA_HUO_SUCCESS);
                    finish();
                }else{
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner returns its text under "data"; the courier picker returns the courier map, whose
        // "id" is sent as logisticsId.
        if(resultCode==ScannerActivity.RESULT_CODE_SCANNER_OK){
            setTextView(R.id.txtExpressNo,data.getStringExtra("data"));
        }else if(resultCode==SelectExpressActivity.RESULT_CODE_SELECT_OK){
            this.express = getIntentData(data);
            setTextView(R.id.txtExpressName,this.express.get("name"));
        }
    }
}
