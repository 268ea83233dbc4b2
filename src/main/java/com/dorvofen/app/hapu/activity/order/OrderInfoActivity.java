/*
 * Shows the detail page of one order and offers the actions that fit its state. onCreate draws the
 * page once from the launch extras. reload then fetches the order again by its number, replaces
 * the shared data map and OrderInfo, and redraws through initView. After a successful fetch it
 * loads refund details for state "7" and starts a one-second countdown thread for state "1". The
 * public handlers that take a View either post to the server or open other order and refund
 * screens with the current data. Paying, cancelling, confirming receipt and the forwarded child
 * results set a result code and finish, so the caller can refresh its list.
 */
package com.dorvofen.app.hapu.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.order.refund.RefundApplyActivity;
import com.dorvofen.app.hapu.activity.order.refund.RefundDetailActivity;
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

/**
 * 订单信息
 */
public class OrderInfoActivity extends BaseActivity {
    // 通知列表刷新的返回码
    public static final int RESULT_CODE_NOTIFY_LIST = 34442322;

    // 页面数据
    Map<String, String> data;
    // 异步加载
    AsyncLoader loader;
    // 订单信息
    OrderInfo order;
    // 产品信息
    Map<String, String> productDetail;
    // 支付剩余时间
    long mills = 0;
    // 当前剩余时间
    String currMills = "00:00";

    // 退款信息
    OrderRefund orderRefund = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info);
        StatusBarCompat.translucentStatusBar(this, true);

        // loader must exist before initView, which uses it for the product image.
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        // 获取数据
        data = getIntentData();
        // 获取订单信息
        order = new OrderInfo(data);
        // 初始化页面
        initView();

        // reload is asynchronous, so until its callback runs the page shows only what the caller
        // passed in the extras.
        reload();
    }

    /**
     * Redraws the whole page from data and order. It runs from onCreate and again after each
     * successful reload, so it first hides every state-specific button and the countdown block,
     * and each state branch turns back on only its own.
     */
    private void initView() {
        // 设置不显示的
        findViewById(R.id.btnCancel).setVisibility(View.GONE);
        findViewById(R.id.btnTuiHuo).setVisibility(View.GONE);
        findViewById(R.id.btnChaKanWuLiu).setVisibility(View.GONE);
        findViewById(R.id.btnPay).setVisibility(View.GONE);
        findViewById(R.id.btnTiXingFaHuo).setVisibility(View.GONE);
        findViewById(R.id.btnConfirmOrder).setVisibility(View.GONE);
        findViewById(R.id.btnPing).setVisibility(View.GONE);
        findViewById(R.id.btnViewPing).setVisibility(View.GONE);
        // 设置状态
        setTextView(R.id.txtStateName, order.getOrderStateName());
        // 支付剩余时间
        findViewById(R.id.contentTime).setVisibility(View.GONE);
        // 状态图标
        ImageView imgOrderStatus = (ImageView) findViewById(R.id.imgOrderStatus);
        // 待付款
        if (order.getOrderState().equals("1")) {
            // 状态图标
            imgOrderStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_dingdan_xiangqing_icon_01));
            // 支付剩余时间
            findViewById(R.id.contentTime).setVisibility(View.VISIBLE);
            // Each state branch replaces the title from getOrderStateName with its own fixed text.
            setTextView(R.id.txtStateName, "等待付款");

            // Pay and cancel are the only actions offered while the order is unpaid.
            findViewById(R.id.btnPay).setVisibility(View.VISIBLE);
            findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
            setTextView(R.id.txtTip, "越早支付，越早送达，快去支付吧。超过15分钟未支付，订单将自动关闭");
        }
        // 待发货
        if (order.getOrderState().equals("3")) {
            // 状态图标
            imgOrderStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_dingdan_xiangqing_icon_02));
            setTextView(R.id.txtStateName, "等待卖家发货");

            // Awaiting shipment offers refund and a shipping reminder; for this state toRefund
            // adds the autoApply flag.
            findViewById(R.id.btnTuiHuo).setVisibility(View.VISIBLE);
            findViewById(R.id.btnTiXingFaHuo).setVisibility(View.VISIBLE);
            setTextView(R.id.txtTip, "卖家发货后您可关注物流记录");
        }
        // 待收货
        if (order.getOrderState().equals("4")) {
            // 状态图标
            imgOrderStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_dingdan_xiangqing_icon_03));
            setTextView(R.id.txtStateName, "等待买家确认收货");

            // Awaiting receipt offers refund, logistics and confirm-receipt.
            findViewById(R.id.btnTuiHuo).setVisibility(View.VISIBLE);
            findViewById(R.id.btnChaKanWuLiu).setVisibility(View.VISIBLE);
            findViewById(R.id.btnConfirmOrder).setVisibility(View.VISIBLE);

            // endMills is parsed as a long and formatted by ToolUtil.millsToString for the tip. If
            // it is absent or not numeric, Long.parseLong throws, and the catch shows the generic
            // timeout text instead.
            try {
                setTextView(R.id.txtTip, ToolUtil.millsToString(Long.parseLong(data.get("endMills"))) + "后，您仍未确认收货，系统将自动确认，钱款将会打到卖家的账户中");
            } catch (Exception e) {
                setTextView(R.id.txtTip, "超时确认收货，系统将自动确认，钱款将会打到卖家的账户中");
            }
        }
        // 交易成功
        if (order.getOrderState().equals("5")) {
            // 状态图标
            imgOrderStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_dingdan_xiangqing_icon_04));
            setTextView(R.id.txtStateName, "交易成功");
            // When commentId is present and other than "-1", the view-review button is shown. An
            // empty commentId or "-1" shows the write-review button instead.
            if (
                    !ToolUtil.stringIsNull(data.get("commentId"))
                            && !data.get("commentId").equals("-1")
                    ) {
                setTextView(R.id.txtTip, "已达成交易，何不交个朋友");
                findViewById(R.id.btnViewPing).setVisibility(View.VISIBLE);
            } else {
                // 待评价
                setTextView(R.id.txtTip, "还没有评价哦");
                findViewById(R.id.btnPing).setVisibility(View.VISIBLE);
            }
        }
        // 交易关闭
        if (order.getOrderState().equals("6")) {
            setTextView(R.id.txtStateName, "交易已关闭");
            // Closed orders show no tip line.
            findViewById(R.id.txtTip).setVisibility(View.GONE);
        }
        // 退货
        if (order.getOrderState().equals("7")) {
            // 设置不显示的
            findViewById(R.id.contentTime).setVisibility(View.GONE);
            findViewById(R.id.txtTip).setVisibility(View.GONE);

            // Refund states 0 and 1 share the same title. Any value outside 0 to 5 falls back to
            // the generic refund-applied title.
            if (order.getRefundState() == 0) {
                setTextView(R.id.txtStateName, "买家申请退款，卖家处理中");
            } else if (order.getRefundState() == 1) {
                setTextView(R.id.txtStateName, "买家申请退款，卖家处理中");
            } else if (order.getRefundState() == 2) {
                setTextView(R.id.txtStateName, "退款已完成");
            } else if (order.getRefundState() == 3) {
                setTextView(R.id.txtStateName, "卖家已同意，等待买家退货");
            } else if (order.getRefundState() == 4) {
                setTextView(R.id.txtStateName, "买家已退货，等待卖家确认收货");
            } else if (order.getRefundState() == 5) {
                setTextView(R.id.txtStateName, "卖家拒绝退款，等待买家处理");
            } else {
                setTextView(R.id.txtStateName, "买家申请退款");
            }
        }

        // Amounts get exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
        DecimalFormat df = new DecimalFormat("0.00");
        // 商品金额
        setTextView(R.id.txtOrderMoney, "￥" + df.format(order.getMoneyOrder()));
        // 运费
        setTextView(R.id.txtYunFei, "￥" + df.format(order.getMoneyLogistics()));
        // 总金额
        setTextView(R.id.txtRealMoney, "￥" + df.format(order.getMoneyOrder()));
        // 收件人
        setTextView(R.id.txtReceiveName, order.getReceiveName());
        // 联系方式
        setTextView(R.id.txtReceiveMobile, order.getReceiveMobile());
        // 地址
        setTextView(R.id.txtAddress, order.getAddressAll() + order.getAddressInfo());
        // 订单编号
        setTextView(R.id.txtOrderNo, order.getOrderNo());
        // 创建时间
        setTextView(R.id.txtCreateTime, ToolUtil.serverTimeToString(data.get("crtime"), "yyyy-MM-dd HH:mm"));
        // 支付方式
        setTextView(R.id.txtPayTypeName, order.getPayKindName());

        // 产品信息
        productDetail = ToolUtil.jsonToMap(data.get("productDetail"));
        // If productDetail is null or empty, the product block is hidden. payOrder() then refuses
        // to pay, and toChat() shows the same message when productDetail is null and no seller number is given.
        if (productDetail != null && productDetail.size() > 0) {
            // Product images arrive as a JSON list. Only the url of the first entry is loaded into
            // the logo; with no images the logo view is left unchanged.
            List<Map<String, String>> stringImgList = ToolUtil.jsonToList(productDetail.get("productImg"));
            if (stringImgList != null && stringImgList.size() > 0) {
                ImageView imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
                loader.displayImage(stringImgList.get(0).get("url"), imgProductLogo);
            }
            setTextView(R.id.txtProductTitle, productDetail.get("productDes"));
            setTextView(R.id.txtProductPrice, "￥" + productDetail.get("productPrice"));
            findViewById(R.id.contentProduct).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contentProduct).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化退款信息
     */
    private void initRefund() {
        // Only the order number is sent, as a JSON string built from the map.
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", data.get("orderNo"));
        HttpUtil.doPost("refund/getRefundDetail.html", ToolUtil.mapToJson(params), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // On success the refund is kept in orderRefund and the refund-detail button is
                    // shown. initView never hides that button again.
                    orderRefund = new OrderRefund(result.getMapList());
                    findViewById(R.id.btnTuiKuanDetail).setVisibility(View.VISIBLE);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    public void toRefundDetail(View view) {
        // Request code 100 is shared by every screen started for a result here. onActivityResult
        // tells them apart by result code, not by request code.
        Intent intent = new Intent(this, RefundDetailActivity.class);
        Intent putIntent = putIntent(intent, data);
        startActivityForResult(putIntent, 100);
    }

    /**
     * 联系卖家
     *
     * @param view
     */
    public void toChat(View view) {
        // The seller number from the order data takes priority. The product detail's creator
        // fields are the fallback, and with neither a toast is shown.
        if (ToolUtil.stringNotNull(data.get("productCreateUserNo"))) {
            ChatActivity.start(OrderInfoActivity.this, data.get("productCreateUserNo"), data.get("productCreateUserName"));
        } else if (productDetail != null) {
            ChatActivity.start(OrderInfoActivity.this, productDetail.get("createUserNo"), productDetail.get("createUserName"));
        } else {
            showToast("获取订单信息失败");
        }
    }

    /**
     * 支付
     *
     * @param view
     */
    public void payOrder(View view) {
        if (productDetail != null && productDetail.size() > 0) {
            // The pay sheet gets the order number, the amount from getMoneyOrder and the product
            // description.
            ProductPayBottomView productPayBottomView = new ProductPayBottomView(OrderInfoActivity.this
                    , order.getOrderNo()
                    , order.getMoneyOrder()
                    , productDetail.get("productDes")
                    , new ProductPayBottomView.OnPayListener() {
                @Override
                public void onResult(boolean success, String message) {
                    if (success) {
                        // On success the caller is told to refresh, and the local data is marked
                        // as state "3". This screen is then replaced by a new instance built from
                        // that data, so the new page draws the awaiting-shipment layout before its
                        // own reload returns.
                        setResult(RESULT_CODE_NOTIFY_LIST);
                        data.put("orderState", "3");
                        Intent intent = new Intent(OrderInfoActivity.this, OrderInfoActivity.class);
                        Intent putIntent = putIntent(intent, data);
                        startActivityForResult(putIntent, 100);
                        // Finishing right after starting the new instance keeps a single detail
                        // page on the back stack.
                        finish();
                    } else {
                        showToast(message);
                    }
                }
            });
            productPayBottomView.show();
        } else {
            showToast("获取订单信息失败");
        }
    }

    /**
     * 取消
     *
     * @param view
     */
    public void cancelOrder(View view) {
        // The page closes only when the cancel sheet reports success. With success false it stays
        // open.
        CancelOrderBottomView cancelOrderBottomView = new CancelOrderBottomView(OrderInfoActivity.this, data, new CancelOrderBottomView.OnCancelListener() {
            @Override
            public void onCancel(boolean success) {
                if (success) {
                    setResult(RESULT_CODE_NOTIFY_LIST);
                    finish();
                }
            }
        });
        cancelOrderBottomView.show("1");
    }

    /**
     * 退款/退货
     *
     * @param view
     */
    public void toRefund(View view) {
        Intent intent = new Intent(this, RefundApplyActivity.class);
        Intent putIntent = putIntent(intent, data);
        // Only an order awaiting shipment sends autoApply=true to the refund screen. From state
        // "4" the screen opens without the flag.
        if (order.getOrderState().equals("3")) {
            putIntent.putExtra("autoApply", true);
        }
        startActivityForResult(putIntent, 100);
    }

    /**
     * 查看物流
     *
     * @param view
     */
    public void viewLogistics(View view) {
        Intent intent = new Intent(this, OrderLogisticsActivity.class);
        Intent putIntent = putIntent(intent, data);
        startActivity(putIntent);
    }

    /**
     * 提醒发货
     *
     * @param view
     */
    public void remindSend(View view) {
        // Unlike the other requests here, this one posts the whole data map as parameters, not
        // just orderNo.
        HttpUtil.doPost("Order/orderRemind.html", data, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("提醒成功");
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 确认收货
     *
     * @param view
     */
    public void confirmOrder(View view) {
        // map holds the reference that data has when the button is tapped. A later reassignment of
        // data by reload therefore does not change which order number is sent from the dialog
        // callback.
        final Map<String, String> map = data;
        showDialog2("请确认收货并验收无误", "确认收货后钱款将打入卖家账户，请谨慎操作", "我已收到货，确认收货", "未收货", new onDialogClick() {
            @Override
            public void onClick() {
                Map<String, String> params = new HashMap<>();
                params.put("orderNo", map.get("orderNo"));
                HttpUtil.doPost("Order/orderAccomplish.html", params, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        // Success tells the caller to refresh and closes the page. Failure shows
                        // the server message and keeps the page open.
                        if (result.isSuccess()) {
                            showToast("确认收货成功");
                            setResult(RESULT_CODE_NOTIFY_LIST);
                            finish();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * 去评价
     *
     * @param view
     */
    public void toPing(View view) {
        Intent intent = new Intent(this, OrderPingActivity.class);
        // Unlike the other screens, the review screen gets the original launch extras from
        // getIntentData, not the data map refreshed by reload.
        Map<String, String> param = getIntentData();
        Intent putIntent = putIntent(intent, param);
        startActivityForResult(putIntent, 100);
    }

    /**
     * 查看评价
     *
     * @param view
     */
    public void viewPing(View view) {
        Intent intent = new Intent(this, OrderPingInfoActivity.class);
        Intent putIntent = putIntent(intent, data);
        startActivity(putIntent);
    }

    /**
     * 加载
     */
    private void reload() {
        Map<String, String> param = new HashMap<>();
        // The order number comes from whichever map data currently holds, at first the launch
        // extras.
        param.put("orderNo", data.get("orderNo"));
        HttpUtil.doPost("Order/orderDetail.html", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // The response replaces both data and order, and every later handler reads
                    // these new values.
                    data = result.getMapList();
                    order = new OrderInfo(data);
                    try {
                        // If payTimeRemaining is missing or not numeric, the catch leaves mills at
                        // its earlier value, which starts at 0.
                        mills = Long.parseLong(data.get("payTimeRemaining"));
                    } catch (Exception e) {
                    }
                    // 初始化页面
                    initView();
                    // 获取退款信息
                    if (order.getOrderState().equals("7")) {
                        // Refund details are fetched only for state "7". Their button appears only
                        // after that request succeeds.
                        initRefund();
                    }

                    // 待支付的每秒刷新一次
                    if (
                            ToolUtil.stringNotNull(order.getCrtime())
                                    && order.getOrderState().equals("1")
                            ) {
                        // 开始倒计时
                        new Thread() {
                            // The countdown runs only for unpaid orders whose crtime is non-empty.
                            // reload is called only from onCreate, so one thread is started per
                            // page.
                            @Override
                            public void run() {
                                while (true) {
                                    // The loop ends once the activity is destroyed, so the thread
                                    // does not keep posting to a dead page.
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    // The decrement comes before the display, so the first value
                                    // shown is already one second below payTimeRemaining. For
                                    // example, 3000 shows 2000, then 1000, then 0, then the value
                                    // for -1000, and then the loop stops.
                                    mills = mills - 1000;

                                    // 修改提示时间
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // If formatting throws, currMills keeps its previous
                                                // text, "00:00" at first.
                                                currMills = ToolUtil.millsToString(mills);
                                            } catch (Exception e) {
                                            }
                                            setTextView(R.id.txtTime, currMills);
                                        }
                                    });

                                    // The exit check comes after the UI update is posted, so the
                                    // last value posted is negative.
                                    if (mills < 0) {
                                        return;
                                    }

                                    try {
                                        // An interrupt is only logged, and the loop carries on.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }

                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Four child result codes are passed on to the caller with the same code: review success,
        // refund applied, refund-detail notify and notify-close. The page then finishes. Any other
        // result code leaves it open. The data parameter here is the child's intent and hides the
        // field of the same name.
        if (resultCode == OrderPingActivity.RESULT_CODE_PING_SUCCESS) {
            // Review success is forwarded without the child's intent, unlike the refund codes,
            // which pass it on.
            setResult(resultCode);
            finish();
        } else if (resultCode == RefundApplyActivity.RESULT_CODE_REFUND_SUCCUSS) {
            setResult(resultCode, data);
            finish();
        } else if (resultCode == RefundDetailActivity.RESULT_CODE_NOTIFY) {
            setResult(resultCode, data);
            finish();
        } else if (resultCode == RefundDetailActivity.RESULT_CODE_NOTIFY_CLOSE) {
            setResult(resultCode, data);
            finish();
        }
    }
}
