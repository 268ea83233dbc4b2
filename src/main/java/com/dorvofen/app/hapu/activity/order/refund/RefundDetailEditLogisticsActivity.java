/*
 * Lets the buyer record the return shipment for a refund, with a tracking number that is typed or
 * scanned and a carrier picked from a list. onCreate parses the "orderRefundData" JSON extra into
 * an OrderRefund and fills the product and refund summary. scannerCode and selectExpress fill
 * their fields from child screens. submit checks that both fields are present, posts them with the
 * refund id, and returns RESULT_CODE_EDIT_SUCCESS, which RefundDetailActivity waits for.
 */
package com.dorvofen.app.hapu.activity.order.refund;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.util.ScannerActivity;
import com.dorvofen.app.hapu.activity.util.SelectExpressActivity;
import com.dorvofen.app.hapu.model.OrderRefund;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *编辑物流信息
 */

public class RefundDetailEditLogisticsActivity extends BaseActivity {

    /**
     * Launch extras. They carry the refund map as JSON and, optionally, a product detail.
     */
    Map<String,String> data;
    Map<String,String> orderRefundData;
    AsyncLoader loader;
    /**
     * Carrier map from the selection screen. It stays null until one is chosen, and submit checks
     * for that.
     */
    Map<String, String> express;
    OrderRefund orderRefund;
    /**
     * Read by submit at send time; it is written both by typing and by the scanner callback.
     */
    TextView txtExpressNo;

    public static final int RESULT_CODE_EDIT_SUCCESS = 1233444;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_detail_edit_logistics);
        loader = new AsyncLoader(this,R.drawable.default_image_01,false);
        txtExpressNo = (TextView) findViewById(R.id.txtExpressNo);

        data = getIntentData();
        // RefundDetailActivity.toSendProduct puts the refund map as JSON under this key.
        orderRefundData = ToolUtil.jsonToMap(data.get("orderRefundData"));
        orderRefund = new OrderRefund(orderRefundData);
        initView();
    }

    private void initView(){
        // The product block is filled only when the launch extras carry a non-empty
        // "productDetail" JSON.
        Map<String,String> productDetail = ToolUtil.jsonToMap(data.get("productDetail"));
        if(productDetail != null && productDetail.size()>0){
            List<Map<String,String>> listProductImage = ToolUtil.jsonToList(productDetail.get("productImg"));
            //订单logo
            if(listProductImage != null && listProductImage.size()>0){
                ImageView imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
                loader.displayImage(listProductImage.get(0).get("url"), imgProductLogo);
            }
            //订单标题
            setTextView(R.id.txtProductTitle, productDetail.get("productDes"));
            //订单价格
            setTextView(R.id.txtProductPrice, "￥" + productDetail.get("productPrice"));
        }
        //申请退款
        setTextView(R.id.txtRefundMoney,"￥"+orderRefund.getBackMoney());
        //退款订单号
        setTextView(R.id.txtRefundNo, orderRefund.getOrderNo());
        //退款原因
        setTextView(R.id.txtReason,orderRefund.getReason());
        //申请时间
        setTextView(R.id.txtApplyTime,ToolUtil.convertTime(orderRefund.getCrtime(),"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm"));
    }

    /**
     * Only the scanner's RESULT_CODE_SCANNER_OK is accepted. Its "data" extra replaces the typed
     * tracking number.
     */
    public void scannerCode(View view){
        startActivityForResult(new Intent(this, ScannerActivity.class), new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(resultCode == ScannerActivity.RESULT_CODE_SCANNER_OK){
                    // The scanned code is written into the same TextView that submit reads.
                    String code = data.getStringExtra("data");
                    setTextView(R.id.txtExpressNo,code);
                }
            }
        });
    }

    /**
     * Only SelectExpressActivity.RESULT_CODE_SELECT_OK is accepted. The chosen carrier map must contain "id" and "name".
     */
    public void selectExpress(View view){
        startActivityForResult(new Intent(this, SelectExpressActivity.class), new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(resultCode == SelectExpressActivity.RESULT_CODE_SELECT_OK){
                    // The result intent's extras become the carrier map. Only "name" is shown, and
                    // "id" is sent on submit.
                    express = getIntentData(data);
                    setTextView(R.id.txtExpressName,express.get("name"));
                }
            }
        });
    }

    /**
     * The tracking number is checked before the carrier, so one tap shows at most one toast. On a
     * server failure the screen stays open so the user can retry.
     */
    public void submit(View view){
        //快递
        if(ToolUtil.stringIsNull(txtExpressNo.getText().toString())){
            showToast("请输入快递单号");
            return;
        }
        if(express == null || express.size() == 0){
            showToast("请选择快递公司");
            return;
        }
        Map<String,String> param = new HashMap<>();
        // The refund id comes from the parsed refund map, not directly from the launch extras.
        param.put("id",orderRefund.getId());
        param.put("logisticsNumber",txtExpressNo.getText().toString());
        param.put("logisticsId",express.get("id"));
        HttpUtil.doPost("refund/updateRefundLogistics.html", ToolUtil.mapToJson(param), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    setResult(RESULT_CODE_EDIT_SUCCESS);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });

    }



}
