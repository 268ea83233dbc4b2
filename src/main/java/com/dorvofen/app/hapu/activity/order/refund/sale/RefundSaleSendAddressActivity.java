/*
 * Lets the seller choose the address a refunded item should be sent back to, then submits that
 * address with the refund approval. onCreate parses the refund record, which arrives as JSON under
 * "orderRefundData". loadDefaultAddress then fetches the user's addresses, and initAddress shows
 * the first one or, if there is none, a dialog that leads to the add-address screen. The list and
 * add screens report back through onActivityResult, which either takes the chosen address directly
 * or fetches again. sendAddress posts the refund id and the address id, and on success hands the
 * launch extras back with RESULT_CODE_SEND_OK.
 */
package com.dorvofen.app.hapu.activity.order.refund.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.userAddress.UserAddressAddActivity;
import com.dorvofen.app.hapu.activity.user.userAddress.UserAddressListActivity;
import com.dorvofen.app.hapu.model.OrderRefund;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

public class RefundSaleSendAddressActivity extends BaseActivity {
    /**
     * Result code handed to the caller once the return address has been submitted successfully.
     */
    public static final int RESULT_CODE_SEND_OK = 123333987;
    /**
     * Extras this screen was launched with; they are passed back unchanged on success.
     */
    Map<String,String> data;

    Map<String,String> orderRefundData;
    OrderRefund orderRefund;

    /**
     * Currently chosen address row. It is null until the fetch succeeds with at least one row, and
     * its "userAddressId" is what sendAddress submits.
     */
    Map<String,String> defaultAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_sale_send_address);
        this.data = getIntentData();
        this.orderRefundData = ToolUtil.jsonToMap(data.get("orderRefundData"));
        this.orderRefund = new OrderRefund(this.orderRefundData);


        this.loadDefaultAddress();
    }

    public void selectAddress(View view){
        Intent intent = new Intent(this, UserAddressListActivity.class);
        intent.putExtra("tip", "退货");
        // The add-address screen is launched with the same request code 100, so onActivityResult
        // tells the two screens apart by result code only.
        this.startActivityForResult(intent, 100);
    }

    private void loadDefaultAddress() {
        //获取我的收货地址
        HttpUtil.doPost("userAddress/getMyAddressInfo.html", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    try {
                        // The first row is taken as the default. If the list is empty or the cast
                        // fails, the exception is ignored and defaultAddress keeps its previous
                        // value.
                        defaultAddress = (Map<String, String>) actionResult.getResultList().get(0);
                    } catch (Exception e) {

                    }

                } else {
                    showToast(actionResult.getMessage());
                }
                // Runs after both success and failure, so a missing address always leads to the
                // set-up prompt.
                initAddress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == UserAddressListActivity.RESULT_CODE_SELECT_OK) {
            // The list screen returns the chosen address as intent extras, and these replace the
            // current address without a new fetch.
            this.defaultAddress = getIntentData(data);
            this.initAddress();
        }else if(resultCode==UserAddressAddActivity.RESULT_CODE_ADD_OK){
            // The add screen returns no address, so the list is fetched again and its first row is
            // used.
            loadDefaultAddress();
        }
    }

    private void initAddress() {
        if (this.defaultAddress == null || this.defaultAddress.size() <= 0) {
            // Confirming opens the add screen; cancelling closes this screen without sending
            // anything.
            showDialog("您还没有设置退货地址，请点击这里设置", "确定", "取消", new onDialogClick() {
                @Override
                public void onClick() {
                    Intent intent = new Intent(RefundSaleSendAddressActivity.this, UserAddressAddActivity.class);
                    startActivityForResult(intent, 100);
                }
            }, new onDialogClick() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        } else {
            // Shows the name and mobile on one line, followed by the region line and the street
            // detail line.
            setTextView(R.id.txtAddress, defaultAddress.get("name") + "   " +
                    defaultAddress.get("mobile") + "\n" +
                    defaultAddress.get("addAll") + "\n" +
                    defaultAddress.get("addressInfo"));
        }
    }

    /**
     * Prompts for an address when defaultAddress is not set; it is null while the first request is
     * still pending or after the user cancels the dialog.
     */
    public void sendAddress(View view){
        if (this.defaultAddress == null || this.defaultAddress.size() <= 0) {
            // Re-shows the prompt or the address instead of sending a request with no addressId.
            initAddress();
            return;
        }
        Map<String,String> params = new HashMap<>();
        params.put("id",orderRefund.getId());
        params.put("stateReturn","2");
        params.put("addressId",this.defaultAddress.get("userAddressId"));

        HttpUtil.doPost("refund/refundAuditBySeller.html", ToolUtil.mapToJson(params), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if(actionResult.isSuccess()){
                    Intent intent = new Intent();
                    // Returns the original launch extras so the caller can tell which order was
                    // handled.
                    intent = putIntent(intent,data);
                    setResult(RESULT_CODE_SEND_OK,intent);
                    finish();
                }else{
                    showToast(actionResult.getMessage());
                }
            }
        });
    }
}
