/*
 * Shows an order confirmation screen for the product whose fields arrive in the launching intent,
 * and lets the user submit the order and pay for it. onCreate fills the product fields and the
 * total, then starts an asynchronous address request. Its reply goes to initAddress, which either
 * shows the address or offers a dialog to add one. The address list and add-address screens both
 * reply through onActivityResult, which tells them apart by result code only. submit needs a
 * non-empty defaultAddress; it posts the order and on success opens a ProductPayBottomView, and a
 * successful payment moves to the order list and closes this screen.
 */
package com.dorvofen.app.hapu.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.userAddress.UserAddressAddActivity;
import com.dorvofen.app.hapu.activity.user.userAddress.UserAddressListActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.payView.ProductPayBottomView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单确认页面
 */
public class OrderConfirmActivity extends BaseActivity {

    /**
     * Product fields from the launching intent; the keys read are createUserName, productDes,
     * productPrice, productTransportPrice, productImg, productId, createUserNo and productName.
     */
    Map<String,String> data;
    AsyncLoader loader;
    /**
     * Address shown on screen and sent on submit; it is set from the server reply or from the
     * address list, and null or empty means no address, which blocks submit.
     */
    Map<String,String> defaultAddress;
    /**
     * Set from the submit reply and handed to the payment view.
     */
    String orderNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm);

        data = getIntentData();

        loader=new AsyncLoader(this,R.drawable.default_image_01, false);

        // The request is asynchronous, so the address panel is filled later by initAddress, not
        // here.
        loadDefaultAddress();

        ImageView imgProductLogo=(ImageView)findViewById(R.id.imgProductLogo);
        setTextView(R.id.txtTitle,data.get("createUserName"));
        setTextView(R.id.txtProductTitle,data.get("productDes"));
        setTextView(R.id.txtPrice,"￥"+data.get("productPrice"));
        setTextView(R.id.txtYunFei,"￥"+data.get("productTransportPrice"));

        // Each price is added separately, as in submit, so a missing or non-numeric value is
        // left out of the total.
        Double pay=0.0;
        try{pay+=Double.parseDouble(data.get("productTransportPrice"));}catch (Exception e){}
        try{pay+=Double.parseDouble(data.get("productPrice"));}catch (Exception e){}
        // Example: price "12.5" and transport "3" give 15.5, shown as ￥15.50; if both fail to
        // parse the total is ￥0.00.
        setTextView(R.id.txtPayMoney,"￥"+(new DecimalFormat("0.00")).format(pay));

        // productImg holds a JSON list; only the first entry's url is shown, and a null or empty
        // list loads no image.
        List<Map<String,String>> list= ToolUtil.jsonToList(data.get("productImg"));
        if(list!=null && list.size()>0){
            loader.displayImage(list.get(0).get("url"),imgProductLogo);
        }
    }


    //选择地址
    public void selectAddress(View view){
        Intent intent=new Intent(this,UserAddressListActivity.class);
        // The add-address dialogs also use 100, so onActivityResult ignores the request code and
        // goes by the result code alone.
        startActivityForResult(intent, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //100 是选取地址
        if(resultCode==UserAddressListActivity.RESULT_CODE_SELECT_OK){
            // Here data is the returned intent, which shadows the product field of the same name.
            defaultAddress=getIntentData(data);
            initAddress();
        }else if (resultCode==UserAddressAddActivity.RESULT_CODE_ADD_OK){
            // After an address is added it is reloaded from the server, not read from the returned
            // intent.
            loadDefaultAddress();
        }
    }

    /**
     * 获取最新的地址信息
     */
    private void loadDefaultAddress(){
        // The panel stays hidden until the reply arrives, so an earlier address is not shown while
        // the request runs.
        findViewById(R.id.contentAddress).setVisibility(View.GONE);
        HttpUtil.doPost("userAddress/getMyAddressInfo.html", new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    //成功
                    try{
                       // An empty or missing list throws here and is swallowed, which leaves
                       // defaultAddress at its previous value or null.
                       defaultAddress=result.getResultList().get(0);
                    }catch (Exception e){}
                } else {
                    showToast(result.getMessage());
                }
                // Runs on failure too, so a failed request with no earlier address still leads to
                // the add-address dialog.
                initAddress();
            }
        });
    }

    //提交
    public void submit(View view){

        if(defaultAddress!=null && defaultAddress.size()>0){
                        Map<String,String> params=new HashMap<>();
                        params.put("productId",data.get("productId"));
                        params.put("sellerId",data.get("createUserNo"));
                        params.put("userNo",getCurrentUserId());
                        // The seller comes from createUserNo and the address from its
                        // userAddressId entry.
                        params.put("addressId",defaultAddress.get("userAddressId"));

                        HttpUtil.doPost("Order/orderSubmit.html", ToolUtil.mapToJson(params), new OnHttpResultListener("正在提交订单，请稍后...") {
                            @Override
                            public void onResult(ActionResult result) {
                                if (result.isSuccess()) {
                                    //成功
                                    orderNo=result.getMapList().get("orderNo");
                                    //到最终付款页面

                                    Double payMoney=0.0;
                                    // The total is computed again here in the same way as in
                                    // onCreate.
                                    try{payMoney+=Double.parseDouble(OrderConfirmActivity.this.data.get("productTransportPrice"));}catch (Exception e){}
                                    try{payMoney+=Double.parseDouble(OrderConfirmActivity.this.data.get("productPrice"));}catch (Exception e){}

                                    ProductPayBottomView payView=new ProductPayBottomView(OrderConfirmActivity.this, orderNo, payMoney, OrderConfirmActivity.this.data.get("productName"), new ProductPayBottomView.OnPayListener() {
                                        @Override
                                        public void onResult(boolean result, String resultDes) {
                                            if(result){
                                               Intent intent=new Intent(OrderConfirmActivity.this,OrderListActivity.class);
                                                startActivity(intent);
                                                // Finishing means Back from the order list does not
                                                // return to this already submitted order.
                                                finish();
                                            }else{
                                                showToast(resultDes);
                                            }
                                        }
                                    });
                                    payView.show();

                                } else {
                                    showToast(result.getMessage());
                                }
                            }
                        });
        }else{
            // Choosing 取消 closes the screen without submitting.
            showDialog("您还没有设置收货地址，请点击这里设置", "确定", "取消", new onDialogClick() {
                @Override
                public void onClick() {
                    Intent intent=new Intent(OrderConfirmActivity.this,UserAddressAddActivity.class);
                    OrderConfirmActivity.this.startActivityForResult(intent,100);
                }
            },new onDialogClick() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        }
    }

    /**
     * 填充收货地址
     */
    private void initAddress(){


        // An empty map counts as no address, the same as null.
        if(defaultAddress!=null && defaultAddress.size()>0){
            //有一个地址显示
            findViewById(R.id.contentAddress).setVisibility(View.VISIBLE);
            setTextView(R.id.txtAddress, defaultAddress.get("addressInfo"));//详细地址
            setTextView(R.id.txtArea, defaultAddress.get("addAll"));//区域
            setTextView(R.id.txtUserName,defaultAddress.get("name")+"   "+defaultAddress.get("mobile"));//用户名
        }else{
            // This dialog appears each time initAddress runs without an address, including after
            // every failed reload.
            showDialog("您还没有设置收货地址，请点击这里设置", "确定", "取消", new onDialogClick() {
                @Override
                public void onClick() {
                    Intent intent=new Intent(OrderConfirmActivity.this,UserAddressAddActivity.class);
                    OrderConfirmActivity.this.startActivityForResult(intent,100);
                }
            },new onDialogClick() {
                @Override
                public void onClick() {
                    finish();
                }
            });
        }
    }
}
