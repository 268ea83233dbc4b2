/*
 * Shows one refund request to the seller and lets the seller act on it. onCreate asks the server
 * for the refund by the intent's "orderNo" and draws it in initRefundView. Only after that
 * succeeds does it ask for the order and draw the product. The refund state picks which buttons
 * and tips show. Each action either posts an audit to the server or opens a child screen. When an
 * action succeeds, the screen reopens itself through reload(), returns RESULT_CODE_NOTIFY to its
 * caller and finishes.
 */
package com.dorvofen.app.hapu.activity.order.refund.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.order.OrderLogisticsActivity;
import com.dorvofen.app.hapu.model.OrderRefund;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

/**
 * 退款单详情
 */
public class RefundSaleDetailActivity extends BaseActivity {

    /**
     * Result returned to the caller after any successful seller action, so the caller knows to
     * refresh.
     */
    public static final int RESULT_CODE_NOTIFY = 15648886; //通知刷新

    /**
     * Starts as the intent extras, where only "orderNo" is read, and is later replaced by the
     * order detail map.
     */
    Map<String, String> data;
    /**
     * Raw refund map from the server, kept so it can be forwarded to the child screens and the
     * logistics screen.
     */
    Map<String, String> orderRefundData;
    OrderRefund orderRefund;

    AsyncLoader loader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_refund_sale_detail);
        StatusBarCompat.translucentStatusBar(this, true);

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);


        // The extras must hold "orderNo"; it is the only key used before the server replies.
        data = getIntentData();

        Map<String, String> params = new HashMap<>();
        params.put("orderNo", data.get("orderNo"));
        // The two requests run in sequence. If the refund request fails, a toast shows and the
        // order request is never sent, so the product area stays unfilled.
        HttpUtil.doPost("refund/getRefundDetail.html", ToolUtil.mapToJson(params), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // The same response feeds both the raw map, kept for forwarding, and the
                    // parsed OrderRefund model used for display.
                    orderRefundData = result.getMapList();
                    orderRefund = new OrderRefund(result.getMapList());
                    initRefundView();


                    Map<String, String> data2 = new HashMap<>();
                    data2.put("orderNo", data.get("orderNo"));
                    // A failure here is silent: the refund view is already drawn, but the product
                    // area stays empty and data keeps the intent extras.
                    HttpUtil.doPost("Order/orderDetail.html", data2, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                // Replaces the intent data with the full order map; toChat,
                                // revokeRefund, agreeProduct, reload and agreeMoney2 read
                                // "buyerId", "buyerUserName" and "id" from it, so those only work
                                // after this response arrives.
                                data = result.getMapList();
                                initProductView(result.getMapList());
                            }
                        }
                    });


                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }


    /**
     * 初始化商品信息
     */
    private void initProductView(Map<String, String> data) {



        // The product is stored as a JSON string under "productDetail" inside the order map. If it
        // is missing or parses to an empty map, no product field is set.
        Map<String, String> productMap = ToolUtil.jsonToMap(data.get("productDetail"));
        if (productMap!=null && productMap.size()>0) {

            // Only the first image's "url" becomes the product logo.
            List<Map<String, String>> imageList = ToolUtil.jsonToList(productMap.get("productImg"));
            if (imageList!=null && imageList.size()>0) {
                ImageView imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
                loader.displayImage(imageList.get(0).get("url"), imgProductLogo);
            }

            setTextView(R.id.txtProductTitle, productMap.get("productDes"));
            setTextView(R.id.txtProductPrice, "￥" + productMap.get("productPrice"));


        }
    }


    /**
     * 初始化退款详情视图，根据订单退款状态显示
     */
    private void initRefundView() {
        setTextView(R.id.txtRefundMoney, "￥" + orderRefund.getBackMoney()); //退款金额
        setTextView(R.id.txtRefundNo, orderRefund.getOrderNo()); //退款单号
        setTextView(R.id.txtReason, orderRefund.getReason()); //退款原因
        // The creation time keeps only hours and minutes; the seconds are dropped by the format
        // change.
        setTextView(R.id.txtApplyTime, ToolUtil.convertTime(orderRefund.getCrtime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

        // Every action button and top text is hidden first, so each state branch below only has to
        // reveal its own controls.
        findViewById(R.id.btnChat).setVisibility(View.GONE); //聊天
        findViewById(R.id.btnRevoke).setVisibility(View.GONE); //拒绝申请
        findViewById(R.id.btnAgreeMoney).setVisibility(View.GONE); //同意退款
        findViewById(R.id.btnAgreeProduct).setVisibility(View.GONE); //同意退货
        findViewById(R.id.btnAgreeReceiveProduct).setVisibility(View.GONE); //同意退款（收到货物）
        findViewById(R.id.btnChaKanWuLiu).setVisibility(View.GONE);

        findViewById(R.id.txtTopText1).setVisibility(View.GONE);
        findViewById(R.id.txtTopText2).setVisibility(View.GONE);
        findViewById(R.id.contentTime).setVisibility(View.VISIBLE);
        findViewById(R.id.contentTip).setVisibility(View.VISIBLE);


        // The buyer's question row shows only when the text is non-empty.
        if (ToolUtil.stringNotNull(orderRefund.getQuestion())) {
            findViewById(R.id.txtQuestion).setVisibility(View.VISIBLE);
            setTextView(R.id.txtQuestion, orderRefund.getQuestion());
        } else {
            findViewById(R.id.txtQuestion).setVisibility(View.GONE);
        }

        //显示图片
        LinearLayout contentImage = (LinearLayout) findViewById(R.id.contentImage);
        ((View) contentImage.getParent()).setVisibility(View.GONE);
        // All image slots are reset before filling, so slots from an earlier draw do not linger.
        for (int i = 0; i < contentImage.getChildCount(); i++) {
            contentImage.getChildAt(i).setVisibility(View.GONE);
        }
        if (ToolUtil.stringNotNull(orderRefund.getImage())) {
            ((View) contentImage.getParent()).setVisibility(View.VISIBLE);
            // The image field is a comma-separated list of URLs, and URL i goes into child slot i.
            // For example, "a,b" fills slots 0 and 1 and leaves the rest hidden.
            String[] arrList = orderRefund.getImage().split(",");
            if (arrList != null && arrList.length > 0) {
                for (int i = 0; i < arrList.length; i++) {
                    ImageView imageItem = (ImageView) contentImage.getChildAt(i);
                    imageItem.setVisibility(View.VISIBLE);
                    loader.displayImage(arrList[i], imageItem);
                }
            }
        }


        ImageView imgOrderStatus = (ImageView) findViewById(R.id.imgOrderStatus);
        // States 0 and 1 are both pending. Type 1 means return plus refund and shows the
        // agree-return button. Any other type is refund only and shows the agree-refund button. A
        // state outside 0 to 5 matches no branch, so no action button shows.
        if (orderRefund.getRefundState() == 0 || orderRefund.getRefundState() == 1) { //申请中

            findViewById(R.id.btnChat).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRevoke).setVisibility(View.VISIBLE);

            if (orderRefund.getType() == 1) { //退货、退款
                setTextView(R.id.txtStateName, "请处理退货申请");
                findViewById(R.id.btnAgreeProduct).setVisibility(View.VISIBLE);

                setContentTip("请及时联系买家协商退货事宜", "如果您同意退货，请点击同意退货，将退货地址发给买家\n如果您逾期未处理，系统将自动给买家发送退货地址");
            } else { //仅退款
                setTextView(R.id.txtStateName, "请处理退款申请");
                findViewById(R.id.btnAgreeMoney).setVisibility(View.VISIBLE);
                setContentTip("请及时联系买家协商退款事宜", "如商品未发货，请点击同意退款给买家\n如实际已发货，请与买家联系，确认后去操作发货\n逾期未处理，系统将自动给买家退款");
            }


            setMillsTime(""); //显示时限
        } else if (orderRefund.getRefundState()==2) { //已退款
            findViewById(R.id.contentTip).setVisibility(View.GONE);
            setTextView(R.id.txtStateName, "退款成功");

            setTextView(R.id.txtTopText1, "退款金额：￥" + orderRefund.getBackMoney() + "元");
            setTextView(R.id.txtTopText2, ToolUtil.convertTime(orderRefund.getBackMoneyTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

            findViewById(R.id.txtTopText1).setVisibility(View.VISIBLE);
            findViewById(R.id.txtTopText2).setVisibility(View.VISIBLE);
        } else if (orderRefund.getRefundState() == 3) { //同意

            findViewById(R.id.btnChat).setVisibility(View.VISIBLE); //聊天
            findViewById(R.id.btnAgreeReceiveProduct).setVisibility(View.VISIBLE); //同意退款（收到货物）

            setTextView(R.id.txtStateName, "请等待买家退货");
            setContentTip("收到买家退货时，请验货后同意退款", "如果买家在超时结束前未退货，退货申请将自动关闭");


        } else if (orderRefund.getRefundState() == 4) { //待确认
            setTextView(R.id.txtStateName, "请确认收货");

            findViewById(R.id.btnChaKanWuLiu).setVisibility(View.VISIBLE); //查看物流
            findViewById(R.id.btnAgreeMoney).setVisibility(View.VISIBLE); //同意退款

            setContentTip("买家已退货，收到买家退货时，请验收后同意退款",
                    "如果拒绝退款，买家可以申请平台介入\n如果您逾期未处理，系统将自动退款给买家");
            setMillsTime("");
        } else if (orderRefund.getRefundState()==5) { //退款拒绝

            findViewById(R.id.contentTip).setVisibility(View.GONE);
            setTextView(R.id.txtStateName, "退款拒绝");


            findViewById(R.id.txtTopText1).setVisibility(View.VISIBLE);
            findViewById(R.id.txtTopText2).setVisibility(View.VISIBLE);

            String time = ToolUtil.convertTime(orderRefund.getBackMoneyTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");

            setTextView(R.id.txtTopText2, time);
            setTextView(R.id.txtTopText1, "还剩2天23时59分，买家未处理，退款申请将自动关闭。");

            setTextView(R.id.txtTopText2, time);
        }

    }

    /**
     * 显示时限时间
     */
    private void setMillsTime(String content) {
        findViewById(R.id.contentTime).setVisibility(View.VISIBLE);



    }


    /**
     * 设置退款补充（内容为空时不显示）
     */
    private void setContentTip(String content1, String content2) {
        // This only ever reveals the tip rows. An empty argument leaves that row as the layout or
        // an earlier call set it.
        if (ToolUtil.stringNotNull(content1)) {
            findViewById(R.id.txtContentTip1).setVisibility(View.VISIBLE);
            setTextView(R.id.txtContentTip1, content1);
        }

        if (ToolUtil.stringNotNull(content2)) {
            findViewById(R.id.txtContentTip2).setVisibility(View.VISIBLE);
            setTextView(R.id.txtContentTip2, content2);
        }
    }


    /**
     * 跳转到聊天
     */
    public void toChat(View view) {
        // The buyer id and name come from the order detail map, so they exist only after the
        // second response.
        ChatActivity.start(this, data.get("buyerId"), data.get("buyerUserName"));
    }

    /**
     * 拒绝申请
     */
    public void revokeRefund(View view) {
        // Forwards the current data as extras and adds the refund map as JSON under
        // "orderRefundData". RefundSaleRevokeActivity parses that key on start.
        Intent intent = putIntent(new Intent(RefundSaleDetailActivity.this, RefundSaleRevokeActivity.class), data);
        intent.putExtra("orderRefundData", ToolUtil.mapToJson(orderRefundData));
        startActivityForResult(intent, new OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, int activityResultCode, Intent data) {
                // Only a successful rejection reopens this screen. Backing out of the child screen
                // changes nothing.
                if (activityResultCode == RefundSaleRevokeActivity.RESULT_CODE_REVOKE_SUCCESS) {
                    reload();
                    setResult(RESULT_CODE_NOTIFY);
                    finish();
                }
            }
        });
    }

    /**
     * Opens a fresh instance of this screen with the current data as extras. The new instance
     * reads "orderNo" from them to load again. Callers then finish this one, so the new instance
     * takes its place.
     */
    private void reload() {
        Intent intent = putIntent(new Intent(RefundSaleDetailActivity.this, RefundSaleDetailActivity.class), data);
        startActivity(intent);
    }

    /**
     * 查看物流
     */
    public void viewLogistics(View view) {
        // the buyer's waybill of the goods sent back
        Intent intent = putIntent(new Intent(RefundSaleDetailActivity.this, OrderLogisticsActivity.class), orderRefundData);
        startActivity(intent);
    }


    /**
     * 同意退款
     */
    public void agreeMoney(final View view) {
        // The local map hides the field of the same name. stateReturn "2" asks the server to mark
        // the refund as paid back.
        Map<String, String> data = new HashMap<>();
        data.put("id", orderRefund.getId());
        data.put("stateReturn", "2");
        HttpUtil.doPost("refund/refundAuditBySeller.html", ToolUtil.mapToJson(data), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    reload();
                    setResult(RESULT_CODE_NOTIFY);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 同意退货给买家的情况，直接退款
     */
    public void agreeMoney2(final View view) {
        // Same audit call as agreeMoney, but it also sends the order's "id" from the order detail
        // map. this.data is needed to reach the field past the local map. The type and quantity
        // are fixed at refund only and 1.
        Map<String, String> data = new HashMap<>();
        data.put("id", orderRefund.getId());
        data.put("orderId", this.data.get("id"));
        data.put("stateReturn", "2");
        data.put("type", "2"); //类型：1-退货退款；2-仅退款
        data.put("number", "1"); //数量

        HttpUtil.doPost("refund/refundAuditBySeller.html", ToolUtil.mapToJson(data), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    reload();
                    setResult(RESULT_CODE_NOTIFY);
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }



    /**
     * 同意退货，跳转到退货地址页面
     */
    public void agreeProduct(View view) {
        // Sends the same extras as revokeRefund, so the address screen gets both the order map and
        // the refund JSON.
        Intent intent = putIntent(new Intent(RefundSaleDetailActivity.this, RefundSaleSendAddressActivity.class), data);
        intent.putExtra("orderRefundData", ToolUtil.mapToJson(orderRefundData));
        startActivityForResult(intent, new OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, int activityResultCode, Intent data) {
                // This literal must match the result code that RefundSaleSendAddressActivity sets
                // on success.
                if (activityResultCode == 123333987) {
                    reload();
                    setResult(RESULT_CODE_NOTIFY);
                    finish();
                }
            }
        });
    }


}
