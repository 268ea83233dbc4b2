/*
 * Hosts the seller's order list as five swipeable pages under a tab bar, each page a
 * SaleOrderPagerItemView bound to one order-state filter. Buttons inside list rows call the public
 * handler methods here with their View. Each handler reads the row's order map from the view's
 * tag, which the page's adapter sets, and then opens a detail screen, posts a request or shows a
 * dialog. Screens opened for a result report back through result codes. Handlers that change an
 * order reload only the page the pager currently shows, found through viewPager.getCurrentItem().
 */
package com.dorvofen.app.hapu.activity.order.sale;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.order.OrderLogisticsActivity;
import com.dorvofen.app.hapu.activity.order.OrderPingInfoActivity;
import com.dorvofen.app.hapu.activity.order.refund.sale.RefundSaleDetailActivity;
import com.dorvofen.app.hapu.activity.order.view.CancelOrderBottomView;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.widget.CustTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我卖出的
 */
public class SaleOrderListActivity extends BaseActivity {

    CustViewPager viewPager;
    CustTabLayout tabLayout;
    /**
     * Tab titles pair with viewList by index, so their order must match the order in which pages
     * are added in onCreate; tabLayout.init receives both.
     */
    String[] titles = new String[]{"全部", "待付款", "待发货", "待收货", "已完成"};

    /**
     * Pages in tab order; the index returned by viewPager.getCurrentItem() picks the page to
     * reload after an order changes.
     */
    List<BaseView> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);

        findViewById(R.id.btnRight).setVisibility(View.GONE);
        setTextView(R.id.txtTitle, "我卖出的");

        tabLayout = (CustTabLayout) findViewById(R.id.tabLayout);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        // Each tab gets its own entry in the three color arrays, and the array length is tied to
        // the five titles; all entries are equal, so every tab draws the same normal, selected and
        // indicator colors.
        int[] colorNormal = new int[5];
        colorNormal[0] = Color.parseColor("#555555");
        colorNormal[1] = Color.parseColor("#555555");
        colorNormal[2] = Color.parseColor("#555555");
        colorNormal[3] = Color.parseColor("#555555");
        colorNormal[4] = Color.parseColor("#555555");

        int[] colorSelected = new int[5];
        colorSelected[0] = Color.parseColor("#242424");
        colorSelected[1] = Color.parseColor("#242424");
        colorSelected[2] = Color.parseColor("#242424");
        colorSelected[3] = Color.parseColor("#242424");
        colorSelected[4] = Color.parseColor("#242424");

        int[] colorIndicator = new int[5];
        colorIndicator[0] = Color.parseColor("#5D37FF");
        colorIndicator[1] = Color.parseColor("#5D37FF");
        colorIndicator[2] = Color.parseColor("#5D37FF");
        colorIndicator[3] = Color.parseColor("#5D37FF");
        colorIndicator[4] = Color.parseColor("#5D37FF");

        tabLayout.setColorNormals(colorNormal);
        tabLayout.setColorSelecteds(colorSelected);
        tabLayout.setColorIndicators(colorIndicator);
        tabLayout.setSelectBold(true);
        tabLayout.setAdjustMode(true);


        // One page per tab, each given the state value it sends as its list filter; pages are
        // added in the same order as titles, so page i sits under titles[i].
        SaleOrderPagerItemView orderPagerItemView1 = new SaleOrderPagerItemView(this);
        orderPagerItemView1.setOrderState("0");
        viewList.add(orderPagerItemView1);

        orderPagerItemView1 = new SaleOrderPagerItemView(this);
        orderPagerItemView1.setOrderState("1");
        viewList.add(orderPagerItemView1);

        orderPagerItemView1 = new SaleOrderPagerItemView(this);
        orderPagerItemView1.setOrderState("3");
        viewList.add(orderPagerItemView1);

        orderPagerItemView1 = new SaleOrderPagerItemView(this);
        orderPagerItemView1.setOrderState("4");
        viewList.add(orderPagerItemView1);

        orderPagerItemView1 = new SaleOrderPagerItemView(this);
        orderPagerItemView1.setOrderState("5");
        viewList.add(orderPagerItemView1);

        // Reloading on selection fetches a page's list again every time the user switches to its
        // tab, not only when it is first shown.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                viewList.get(position).onRefresh();
            }
        });
        tabLayout.init(viewPager, titles);
    }

    /**
     * The row tag holds the order map, and putIntent passes it on to the next screen. Request code
     * 100 is shared by every screen started from here, and onActivityResult ignores it and
     * branches on the result code alone.
     */
    public void toUpdatePrice(View view) {
        final Map<String, String> data = (Map<String, String>) view.getTag();
        startActivityForResult(putIntent(new Intent(this, SaleOrderUpdatePriceActivity.class), data), 100);
    }

    /**
     * The bottom sheet handles the cancel request itself; only a true result reloads the visible
     * page, and a false result leaves the list unchanged.
     */
    public void cancelOrder(View view) {
        final Map<String, String> data = (Map<String, String>) view.getTag();
        CancelOrderBottomView bottomView = new CancelOrderBottomView(this, data, new CancelOrderBottomView.OnCancelListener() {
            @Override
            public void onCancel(boolean result) {
                if (result) {
                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                }
            }
        });
        bottomView.show("2");
    }

    public void toFaHuo(View view) {
        Map<String, String> data = (Map<String, String>) view.getTag();
        startActivityForResult(putIntent(new Intent(this, SaleOrderFaHuoActivity.class), data), 100);
    }

    /**
     * Sends only the order number and does not reload the list afterwards; the outcome appears as
     * a toast, using the server's message on failure.
     */
    public void remindReceive(View view) {
        Map<String, String> data = (Map<String, String>) view.getTag();
        Map<String, String> arg = new HashMap<>();
        arg.put("orderNo", data.get("orderNo"));
        HttpUtil.doPost("Order/orderRemind.html", arg, new OnHttpResultListener() {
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
     * Opens a chat with the buyer, using the buyer number and name carried in the row map.
     */
    public void toChat(View view) {
        Map<String, String> data = (Map<String, String>) view.getTag();
        ChatActivity.start(this, data.get("buyerUserNo"), data.get("buyerUserName"));

    }

    public void toOrderInfo(View view) {
        Map<String, String> data = (Map<String, String>) view.getTag();
        startActivityForResult(putIntent(new Intent(this, SaleOrderInfoActivity.class), data), 100);
    }

    /**
     * Started without a result, so returning from the logistics screen never triggers a reload.
     */
    public void viewLogistics(View view) {
        Map<String, String> data = (Map<String, String>) view.getTag();
        startActivity(putIntent(new Intent(this, OrderLogisticsActivity.class), data));
    }

    /**
     * The delete request runs only after the user confirms the dialog; the map is final so the
     * nested callbacks can read it. On success the visible page fetches its list again.
     */
    public void deleteOrder(View view) {
        final Map<String, String> data = (Map<String, String>) view.getTag();
        showDialog("确定删除订单，订单删除后不可恢复", new onDialogClick() {
            @Override
            public void onClick() {
                Map<String, String> arg = new HashMap<>();
                arg.put("orderNo", data.get("orderNo"));
                HttpUtil.doPost("Order/delOrder.html", arg, new OnHttpResultListener("正在删除订单...") {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            showToast("订单删除成功");
                            viewList.get(viewPager.getCurrentItem()).onRefresh();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }

        });
    }

    /**
     * Also started without a result, so coming back from the review screen leaves the list as it
     * is.
     */
    public void viewPing(View view) {
        Map<String, String> data = (Map<String, String>) view.getTag();
        startActivity(putIntent(new Intent(this, OrderPingInfoActivity.class), data));
    }

    public void toRefundDetail(View view) {
        Map<String, String> data = (Map<String, String>) view.getTag();
        startActivityForResult(putIntent(new Intent(this, RefundSaleDetailActivity.class), data), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes reported by the order screens opened from this list
        if (resultCode == SaleOrderUpdatePriceActivity.RESULT_CODE_UPDATE_PRICE_OK) {
            try {
                viewList.get(viewPager.getCurrentItem()).onRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == SaleOrderFaHuoActivity.RESULT_CODE_FA_HUO_SUCCESS || resultCode == SaleOrderInfoActivity.RESULT_CODE_NOTIFY_LIST) {
            try {
                viewList.get(viewPager.getCurrentItem()).onRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == RefundSaleDetailActivity.RESULT_CODE_NOTIFY) {
            try {
                viewList.get(viewPager.getCurrentItem()).onRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
