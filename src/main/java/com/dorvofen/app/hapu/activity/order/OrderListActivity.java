/*
 * Hosts a five-tab order list in which each tab of CustTabLayout is bound to the CustViewPager
 * page at the same index, and each page is an OrderPagerItemView filtered by one order-state code.
 * Row buttons on those pages carry their order Map as the view tag. The public View-taking methods
 * here cast that tag back to open detail, pay, refund, logistics, review and chat screens, or to
 * post cancel, remind, confirm and delete requests. A successful cancel, pay, confirm or delete,
 * and every result code handled in onActivityResult, refreshes only the page currently shown.
 */
package com.dorvofen.app.hapu.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.order.refund.RefundApplyActivity;
import com.dorvofen.app.hapu.activity.order.refund.RefundDetailActivity;
import com.dorvofen.app.hapu.activity.order.sale.SaleOrderListActivity;
import com.dorvofen.app.hapu.activity.order.view.CancelOrderBottomView;
import com.dorvofen.app.hapu.model.OrderInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.view.payView.ProductPayBottomView;
import com.dorvofen.app.hapu.widget.CustTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity {
    CustTabLayout tabLayout;
    CustViewPager viewPager;
    /**
     * Tab labels are matched by index to the pages added in onCreate: the first label goes with
     * state "0", the next ones with "1", "3", "4" and "5".
     */
    String[] titles={"全部","待付款","待发货","待收货","已完成"};
    /**
     * Pages in tab order; every refresh goes through viewList.get(viewPager.getCurrentItem()), so
     * this list must keep the same order as the pager's pages.
     */
    List<BaseView> viewList = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);
        this.tabLayout = findViewById(R.id.tabLayout);
        this.viewPager = findViewById(R.id.viewPager);
        // Each colour array holds one entry per tab, five to match titles, and all tabs share the
        // same normal, selected and indicator colour.
        int[] colorNormals = {Color.parseColor("#555555"),Color.parseColor("#555555"),Color.parseColor("#555555"),Color.parseColor("#555555"),Color.parseColor("#555555")};
        int[] colorSelecteds = {Color.parseColor("#242424"),Color.parseColor("#242424"),Color.parseColor("#242424"),Color.parseColor("#242424"),Color.parseColor("#242424")};
        int[] colorIndicators = {Color.parseColor("#5D37FF"),Color.parseColor("#5D37FF"),Color.parseColor("#5D37FF"),Color.parseColor("#5D37FF"),Color.parseColor("#5D37FF")};
        this.tabLayout.setColorNormals(colorNormals);
        this.tabLayout.setColorSelecteds(colorSelecteds);
        this.tabLayout.setColorIndicators(colorIndicators);
        this.tabLayout.setSelectBold(true);
        this.tabLayout.setAdjustMode(true);
        // Only the state code differs between pages; it is sent as orderState in each page's list
        // request, and state "2" gets no tab of its own.
        viewList.add(new OrderPagerItemView(this).setOrderState("0"));
        viewList.add(new OrderPagerItemView(this).setOrderState("1"));
        viewList.add(new OrderPagerItemView(this).setOrderState("3"));
        viewList.add(new OrderPagerItemView(this).setOrderState("4"));
        viewList.add(new OrderPagerItemView(this).setOrderState("5"));
        // The page-selected callback does nothing; the tabs are tied to the pager afterwards by
        // tabLayout.init.
        this.viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });
        this.tabLayout.init(this.viewPager,titles);
    }
    public void toOrderInfo(View v)
    {
        // The tag is the row map set in OrderPagerItemView.getView; request code 100 routes the
        // detail screen's result back through onActivityResult.
        Map map=(Map)v.getTag();
        Intent intent=putIntent(new Intent(this,OrderInfoActivity.class),map);
        startActivityForResult(intent,100);
    }
    public void toMySaleOrder(View v)
    {
        Intent intent=new Intent(this,SaleOrderListActivity.class);
        startActivity(intent);
    }
    public void cancelOrder(View v)
    {
        Map map=(Map) v.getTag();
        // Only a successful cancel reloads the current page; a failed one leaves the list as it
        // is.
        new CancelOrderBottomView(this, map, new CancelOrderBottomView.OnCancelListener() {
            @Override
            public void onCancel(boolean bSuccess) {
                if (bSuccess){
                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                }
            }
        }).show("1");
    }

    public void payOrder(View v)
    {
        final Map map=(Map) v.getTag();
        // A missing or non-numeric moneyOrder makes parseDouble throw, which shows a toast and
        // returns before the pay view is built.
        Double money=0.0;
        try {
            money=Double.parseDouble((String) map.get("moneyOrder"));
        }catch (Exception ex)
        {
            showToast("订单金额异常，请刷新订单重试");
            return;
        }
        new ProductPayBottomView(OrderListActivity.this,(String) map.get("orderNo"),money,(String) map.get("productDes"), new ProductPayBottomView.OnPayListener() {
            @Override
            public void onResult(boolean bSuccess, String msg) {
                if (bSuccess)
                {
                    // The page refresh and the jump to the order detail run about one second after
                    // payment succeeds, while the success toast below shows at once.
                    new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            viewList.get(viewPager.getCurrentItem()).onRefresh();
                            Intent intent=new Intent(OrderListActivity.this,OrderInfoActivity.class);
                            intent=putIntent(intent,map);
                            startActivityForResult(intent,100);
                        }
                    }.sendEmptyMessageDelayed(0,1000);
                    showToast("支付成功");
                }
                else
                {
                    showToast(msg);
                }
            }
        }).show();
    }
    public void toRefund(View v){
        Map map=(Map) v.getTag();
        Intent intent=new Intent(this,RefundApplyActivity.class);
        intent=putIntent(intent,map);
        // A row in state "3" opens the refund screen with autoApply set to true; other states open
        // it without that extra.
        OrderInfo orderInfo=new OrderInfo(map);
        if (orderInfo.getOrderState().equals("3")){
            intent.putExtra("autoApply",true);
        }
        startActivityForResult(intent,100);
    }
    public void remindSend(View v){
        Map map=(Map)v.getTag();
        // Unlike confirm and delete, the reminder posts the whole row map as request parameters,
        // not only orderNo.
        HttpUtil.doPost("Order/orderRemind.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()){
                    showToast("提醒成功");
                }else {
                    showToast(result.getMessage());
                }
            }
        });
    }
    public void toChat(View v)
    {
        Map map=(Map)v.getTag();
        // The chat partner is the product creator named in the row, given by number and display
        // name.
        ChatActivity.start(this,(String) map.get("productCreateUserNo"),(String) map.get("productCreateUserName"));
    }
    public void viewLogistics(View v){
        Map map=(Map) v.getTag();
        Intent intent=putIntent(new Intent(this,OrderLogisticsActivity.class),map);
        startActivity(intent);
    }
    public void confirmOrder(final View v)
    {
        final Map map=(Map) v.getTag();

        // Nothing is sent until the user picks the confirm button in the two-button dialog.
        showDialog2("请确认收货并验收无误", "确认收货后钱款将打入卖家账户，请谨慎操作", "我已收到货，确认收货", "未收货", new onDialogClick() {
            @Override
            public void onClick() {
                // Only orderNo is copied from the row map, so the server receives just that one
                // parameter.
                Map condition=new HashMap();
                condition.put("orderNo",map.get("orderNo"));
                HttpUtil.doPost("Order/orderAccomplish.html", condition, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess())
                        {
                            showToast("确认收货成功");
                            viewList.get(viewPager.getCurrentItem()).onRefresh();
                        }
                        else
                        {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        });
    }
    public void deleteOrder(final View v)
    {
        final Map map=(Map) v.getTag();
        showDialog("确定删除订单，订单删除后不可恢复", new onDialogClick() {
            @Override
            public void onClick() {
                Map condition=new HashMap();
                condition.put("orderNo",map.get("orderNo"));
                // This listener is built with a progress text, unlike the confirm request above;
                // on success the current page reloads.
                HttpUtil.doPost("Order/delOrder.html", condition, new OnHttpResultListener("正在删除订单...") {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess())
                        {
                            showToast("订单删除成功");
                            viewList.get(viewPager.getCurrentItem()).onRefresh();
                        }
                        else
                        {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        });
    }
    public void toPing(View v)
    {
        Map map=(Map)v.getTag();
        Intent intent=putIntent(new Intent(this,OrderPingActivity.class),map);
        startActivityForResult(intent,100);
    }
    public void viewPing(View v)
    {
        Map map=(Map)v.getTag();
        Intent intent=putIntent(new Intent(this,OrderPingInfoActivity.class),map);
        startActivity(intent);
    }
    public void toRefundDetail(View v)
    {
        Map Map=(Map)v.getTag();
        Intent intent=putIntent(new Intent(this,RefundDetailActivity.class),Map);
        startActivityForResult(intent,100);
    }
    /**
     * Dispatch goes by resultCode alone, since every screen here is started with request code 100.
     * Each handled code first reloads the current page, and some then open a follow-up screen with
     * the data returned in the result intent.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode== OrderInfoActivity.RESULT_CODE_NOTIFY_LIST){
            viewList.get(viewPager.getCurrentItem()).onRefresh();
        }
        else if (resultCode== OrderPingActivity.RESULT_CODE_PING_SUCCESS){
            viewList.get(viewPager.getCurrentItem()).onRefresh();
        }
        else if (resultCode== RefundApplyActivity.RESULT_CODE_REFUND_SUCCUSS){
            viewList.get(viewPager.getCurrentItem()).onRefresh();
            // After a refund is applied for, the refund detail opens with the data returned by
            // RefundApplyActivity.
            Intent intent=putIntent(new Intent(this,RefundDetailActivity.class),getIntentData(data));
            startActivityForResult(intent,100);
        }else if (resultCode== RefundDetailActivity.RESULT_CODE_NOTIFY_CLOSE) {
            viewList.get(viewPager.getCurrentItem()).onRefresh();
            // When the refund detail reports a close, the order detail opens for the same data,
            // and its result again comes back here.
            Intent intent=putIntent(new Intent(this,OrderInfoActivity.class),getIntentData(data));
            startActivityForResult(intent,100);
        }else if (resultCode== RefundDetailActivity.RESULT_CODE_NOTIFY){
            viewList.get(viewPager.getCurrentItem()).onRefresh();
            // For this code the refund detail is opened again with the returned data.
            Intent intent=putIntent(new Intent(this,RefundDetailActivity.class),getIntentData(data));
            startActivityForResult(intent,100);
        }
    }
}
