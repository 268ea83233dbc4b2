/*
 * Shows a single sales order from the seller's side and offers only the actions its state allows.
 * onCreate first renders the launch extras through initView. reload then fetches the full detail
 * by orderNo, replaces data and order, and renders again. For state "7" it also fetches the refund
 * record, and for state "1" it starts a countdown of the remaining payment time. Action handlers
 * open child screens with data as extras under request code 100, and onActivityResult either
 * finishes with the child's code or reloads.
 */
package com.dorvofen.app.hapu.activity.order.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.order.OrderLogisticsActivity;
import com.dorvofen.app.hapu.activity.order.OrderPingActivity;
import com.dorvofen.app.hapu.activity.order.OrderPingInfoActivity;
import com.dorvofen.app.hapu.activity.order.refund.sale.RefundSaleDetailActivity;
import com.dorvofen.app.hapu.activity.order.view.CancelOrderBottomView;
import com.dorvofen.app.hapu.model.OrderInfo;
import com.dorvofen.app.hapu.model.OrderRefund;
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

import qiu.niorgai.StatusBarCompat;

public class SaleOrderInfoActivity extends BaseActivity {
    /**
     * Result code set after payment or cancellation so the launching list knows to refresh.
     */
    public static final int RESULT_CODE_NOTIFY_LIST=34442322;

    /**
     * Order fields as a flat string map. It starts as the launch extras and is replaced by the
     * server response in reload, so screens opened after the reload receive the newer copy.
     */
    Map<String,String> data;
    OrderInfo order;
    Map<String,String> productDetail;

    /**
     * Remaining payment time in milliseconds. It is seeded from "payTimeRemaining" and lowered by
     * the countdown thread.
     */
    long mills = 0;
    /**
     * Volatile because the running thread compares itself against this field on each tick, so
     * assigning a new thread stops an older one at its next check.
     */
    volatile Thread countdownThread;
    /**
     * Stays null until initRefund succeeds.
     */
    OrderRefund orderRefund=null;

    AsyncLoader loader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sale_order_info);

        StatusBarCompat.translucentStatusBar(this,true);

        loader = new AsyncLoader(this,R.drawable.default_image_01,false);
        this.data = getIntentData();
        this.order = new OrderInfo(this.data);

        this.initView();
        this.reload();
    }

    private void initRefund(){
        Map<String,String> params = new HashMap<>();
        params.put("orderNo",data.get("orderNo"));

        HttpUtil.doPost("refund/getRefundDetail.html", ToolUtil.mapToJson(params), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if(actionResult.isSuccess()){
                    // The detail button is shown only after a successful fetch, so it stays hidden
                    // when the refund request fails.
                    orderRefund = new OrderRefund(actionResult.getMapList());
                    findViewById(R.id.btnTuiKuanDetail).setVisibility(View.VISIBLE);
                }else{
                    showToast(actionResult.getMessage());
                }
            }
        });
    }
    public void toRefundDetail(View view){
        // Passes the order extras, not the refund record, to the detail screen.
        startActivityForResult(putIntent(new Intent(this,RefundSaleDetailActivity.class),data),100);
    }
    /**
     * Last formatted countdown text. If formatting throws, the label keeps showing this previous
     * value.
     */
    String currMills="00:00";
    private void initView() {        //1	未付款，待支付
//3	已付款，待发货
//4	卖家已发货，待收货
//5	交易完成
//6	交易已关闭
//7	订单退款

        findViewById(R.id.btnCancel).setVisibility(View.GONE);
        // Every action button is hidden first because initView runs twice, once with the launch
        // extras and again after reload. Each state branch below then turns on only the buttons it
        // needs.
        findViewById(R.id.btnFaHuo).setVisibility(View.GONE);
        findViewById(R.id.btnChaKanWuLiu).setVisibility(View.GONE);
        findViewById(R.id.btnPay).setVisibility(View.GONE);
        findViewById(R.id.btnTiXingFaHuo).setVisibility(View.GONE);
        findViewById(R.id.btnConfirmOrder).setVisibility(View.GONE);
        findViewById(R.id.btnPing).setVisibility(View.GONE);
        findViewById(R.id.btnUpdatePrice).setVisibility(View.GONE);
        findViewById(R.id.btnViewPing).setVisibility(View.GONE);

        // The server-supplied state name is the default; the branches below overwrite it for known
        // states.
        this.setTextView(R.id.txtStateName,this.order.getOrderStateName());
        this.findViewById(R.id.contentTime).setVisibility(View.GONE);

        if(this.order.getOrderState().equals("1")) {
            findViewById(R.id.contentTime).setVisibility(View.VISIBLE);
            this.setTextView(R.id.txtStateName,"等待付款");
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
            findViewById(R.id.btnUpdatePrice).setVisibility(View.VISIBLE);

            this.setTextView(R.id.txtTip,"去提醒买家付款");
        }


        if(this.order.getOrderState().equals("3")) {
            this.setTextView(R.id.txtStateName,"等待卖家发货");
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
            findViewById(R.id.btnFaHuo).setVisibility(View.VISIBLE);

            this.setTextView(R.id.txtTip,"请您及时联系快递公司发货并填写发货单号");
        }


        if(this.order.getOrderState().equals("4")) {
            this.setTextView(R.id.txtStateName,"等待买家确认收货");
            findViewById(R.id.btnChaKanWuLiu).setVisibility(View.VISIBLE);
            try{
                // "endMills" is shown as a duration through millsToString. If it is missing or not
                // numeric, parseLong throws and the message without a time is shown instead.
                this.setTextView(R.id.txtTip,ToolUtil.millsToString(Long.parseLong(this.data.get("endMills")))+"后，买家仍未确认收货，系统将自动确认，钱款将会打到您的账户中");
            }catch(Exception e){
                this.setTextView(R.id.txtTip,"超时确认收货，系统将自动确认，钱款将会打到您的账户中");
            }
        }


        //5	交易完成
        if(this.order.getOrderState().equals("5")) {
            this.setTextView(R.id.txtStateName,"交易完成");

            // Whether a comment id is present decides between offering the view-comment button and
            // showing a waiting message.
            if(ToolUtil.stringNotNull(data.get("commentId"))){
                this.setTextView(R.id.txtTip,"已达成交易，何不交个朋友");
                findViewById(R.id.btnViewPing).setVisibility(View.VISIBLE);
            }else{
                this.setTextView(R.id.txtTip,"等待买家评价");
            }
        }
        //交易关闭
        if(this.order.getOrderState().equals("6")) {
            this.setTextView(R.id.txtStateName,"交易已关闭");
            this.findViewById(R.id.txtTip).setVisibility(View.GONE);
        }

        //订单退款
        if(this.order.getOrderState().equals("7")) {
            this.findViewById(R.id.txtTip).setVisibility(View.GONE);
            // Refund states 0, 1 and any unlisted value all show the same text.
            if(this.order.getRefundState()==0){
                this.setTextView(R.id.txtStateName,"买家申请退款，等待您处理中");
            }
            else if(this.order.getRefundState()==1){
                this.setTextView(R.id.txtStateName,"买家申请退款，等待您处理中");
            }
            else if(this.order.getRefundState()==2){
                this.setTextView(R.id.txtStateName,"退款已完成");
            }
            else if(this.order.getRefundState()==3){
                this.setTextView(R.id.txtStateName,"卖家已同意，等待买家退货");
            }
            else if(this.order.getRefundState()==4){
                this.setTextView(R.id.txtStateName,"买家已退货，等待卖家退款");
            }
            else if(this.order.getRefundState()==5){
                this.setTextView(R.id.txtStateName,"退款已拒绝，等待买家处理中");
            }else{
                this.setTextView(R.id.txtStateName,"买家申请退款，等待您处理中");
            }
        }

        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        // The order amount and the real amount both show getMoneyOrder with two decimals, so for
        // example 12.5 becomes ￥12.50.
        this.setTextView(R.id.txtOrderMoney,"￥"+decimalFormat.format(order.getMoneyOrder()));
        this.setTextView(R.id.txtYunFei,"￥"+decimalFormat.format(order.getMoneyLogistics()));
        this.setTextView(R.id.txtRealMoney,"￥"+decimalFormat.format(order.getMoneyOrder()));


        this.setTextView(R.id.txtReceiveName,order.getReceiveName());
        this.setTextView(R.id.txtReceiveMobile,order.getReceiveMobile());
        // The region and street detail are joined with no separator.
        this.setTextView(R.id.txtAddress,order.getAddressAll()+order.getAddressInfo());
        this.setTextView(R.id.txtOrderNo,order.getOrderNo());
        this.setTextView(R.id.txtCreateTime,ToolUtil.serverTimeToString(this.data.get("crtime"),"yyyy-MM-dd HH:mm"));
        this.setTextView(R.id.txtPayTypeName,order.getPayKindName());

        // Parsed again on every initView call, so the product section follows the latest reload.
        this.productDetail = ToolUtil.jsonToMap(data.get("productDetail"));

        //初始化产品
        if(this.productDetail!=null && this.productDetail.size()>0){
            List<Map<String,String>> imgList = ToolUtil.jsonToList(this.productDetail.get("productImg"));
            if(imgList!=null && imgList.size()>0){
                ImageView imageView = (ImageView) this.findViewById(R.id.imgProductLogo);
                // Only the first image's "url" is loaded.
                loader.displayImage(imgList.get(0).get("url"),imageView);
            }

            setTextView(R.id.txtProductTitle,this.productDetail.get("productDes"));
            setTextView(R.id.txtProductPrice,"￥"+this.productDetail.get("productPrice"));
            findViewById(R.id.contentProduct).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.contentProduct).setVisibility(View.GONE);
        }
    }

    public void toChat(View view){
        // Chats with buyerId when it is non-empty, otherwise with buyerUserNo.
        if(ToolUtil.stringNotNull(data.get("buyerId"))){
            ChatActivity.start(this,data.get("buyerId"),data.get("buyerUserName"));
        }else{
            ChatActivity.start(this,data.get("buyerUserNo"),data.get("buyerUserName"));
        }

    }

    public void payOrder(View view){
        // The pay sheet needs the product description, so payment is refused until productDetail
        // has been parsed.
        if(this.productDetail==null || this.productDetail.size()<=0){
            showToast("获取订单信息失败");
            return;
        }

        new ProductPayBottomView(this, this.order.getOrderNo(), this.order.getMoneyOrder(), this.productDetail.get("productDes"), new ProductPayBottomView.OnPayListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if(isSuccess){
                    // On success this marks the list for refresh, opens a fresh copy of this
                    // screen with orderState set to "3", and closes the current one.
                    setResult(RESULT_CODE_NOTIFY_LIST);

                    data.put("orderState","3");
                    Intent intent = putIntent(new Intent(SaleOrderInfoActivity.this,SaleOrderInfoActivity.class),data);
                    startActivityForResult(intent,100);

                    finish();
                }else{
                    SaleOrderInfoActivity.this.showToast(msg);
                }
            }
        }).show();
    }
    public void cancelOrder(View view){
        new CancelOrderBottomView(this,data, new CancelOrderBottomView.OnCancelListener() {
            @Override
            public void onCancel(boolean isSuccess) {
                if(isSuccess){
                    setResult(RESULT_CODE_NOTIFY_LIST);
                    finish();
                }
            }
        }).show("2");
    }
    public void toUpdatePrice(View view){
        startActivityForResult(putIntent(new Intent(this, SaleOrderUpdatePriceActivity.class),data),100);
    }
    public void toFaHuo(View view){
        startActivityForResult(putIntent(new Intent(this, SaleOrderFaHuoActivity.class),data),100);
    }

    public void viewLogistics(View view){
        // Started without a result, since logistics viewing changes nothing here.
        startActivity(putIntent(new Intent(this, OrderLogisticsActivity.class),data));
    }

    public void remindSend(View view){
        // The whole order map is sent as request parameters.
        HttpUtil.doPost("Order/orderRemind.html", data, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if(actionResult.isSuccess()){
                    showToast("提醒成功");
                }else{
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    public void toPing(View view){
        startActivityForResult(putIntent(new Intent(this, OrderPingActivity.class),data),100);
    }

    public void confirmOrder(View view){

    }

    public void viewPing(View view){
        startActivity(putIntent(new Intent(this, OrderPingInfoActivity.class), data));
    }
    private void reload(){
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", this.data.get("orderNo"));
        HttpUtil.doPost("Order/orderDetail.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if(actionResult.isSuccess()){
                    SaleOrderInfoActivity.this.data = actionResult.getMapList();
                    // order is rebuilt from the new map before initView, which reads both.
                    order = new OrderInfo(data);

                    //payTimeRemaining
                    try{
                        // If the field is missing or not numeric, mills keeps its previous value,
                        // which is 0 on the first load.
                        mills= Long.parseLong(data.get("payTimeRemaining"));
                    }catch(Exception e){

                    }


                    initView();

                    if(order.getOrderState().equals("7")){
                        // Called only after data has been replaced, because initRefund reads
                        // orderNo from it.
                        initRefund();
                    }

                    if(ToolUtil.stringNotNull(order.getCrtime())){
                        if(order.getOrderState().equals("1")){
                            countdownThread = new Thread(){
                                @Override
                                public void run() {
                                    // The loop ends when the activity is destroyed, when a newer
                                    // countdownThread replaces this one, or after mills drops
                                    // below zero. Starting at 3000, the ticks post 2000, 1000, 0
                                    // and -1000, and the loop then breaks.
                                    while(!isDestroyed() && countdownThread==this){
                                        mills = mills-1000;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    // Reads the shared field when the runnable runs, not
                                                    // the value at the moment it was posted.
                                                    currMills = ToolUtil.millsToString(mills);
                                                }catch(Exception ex){

                                                }
                                                setTextView(R.id.txtTime,currMills);
                                            }
                                        });

                                        if(mills<0){
                                            break;
                                        }

                                        try {
                                            // One tick per second; an interruption is only
                                            // printed, and the loop carries on.
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            };
                            countdownThread.start();
                        }
                    }

                }else{
                    SaleOrderInfoActivity.this.showToast(actionResult.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful comment or shipment ends this screen and passes the same code up to the
        // list.
        if(resultCode==OrderPingActivity.RESULT_CODE_PING_SUCCESS){
            setResult(resultCode);
            finish();
        }
        if(resultCode==SaleOrderFaHuoActivity.RESULT_CODE_FA_HUO_SUCCESS){
            setResult(resultCode);
            finish();
        }
        // A price change or refund update keeps this screen open and reloads it, and also sets the
        // result so the list refreshes when the user leaves.
        if(resultCode==SaleOrderUpdatePriceActivity.RESULT_CODE_UPDATE_PRICE_OK){
            reload();
            setResult(resultCode);
        }
        else if(resultCode==RefundSaleDetailActivity.RESULT_CODE_NOTIFY){
            reload();
            setResult(resultCode);
        }
    }
}
