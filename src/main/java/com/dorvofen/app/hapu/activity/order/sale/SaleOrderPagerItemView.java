/*
 * One pager page of seller orders, loaded from the server in pages and shown in a pull-to-refresh
 * list. onCreate builds the image loaders, the list adapter and a SmartLoadMoreView. That view
 * drives paging by calling getData with a zero-based page number, and both onRefresh and
 * pull-to-refresh go back through it. For each row the adapter decides which action buttons show,
 * from the row's order state and refund field, and it tags every button with the row map so the
 * host activity's handlers can read it. getData sends whatever orderState holds, so setOrderState
 * must be called before loading starts.
 */
package com.dorvofen.app.hapu.activity.order.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.OrderInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustListView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleOrderPagerItemView extends BaseView {


    /**
     * Backing list shared by the adapter and loadMoreView; each row is a String map read by key in
     * getView.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    CustListView listView;

    AsyncLoader loader;
    AsyncLoader loaderHead;

    SmartLoadMoreView loadMoreView;
    String orderState;
    private SmartRefreshLayout refreshLayout;
    /**
     * The context is cast to BaseActivity, so this view can only be created from a BaseActivity;
     * any other context fails with a ClassCastException.
     */
    BaseActivity baseActivity;

    public SaleOrderPagerItemView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;

    }

    /**
     * Returns this for chaining; the value is sent as the orderState field of every list request.
     */
    public SaleOrderPagerItemView setOrderState(String orderState) {
        this.orderState = orderState;
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Two loaders with different placeholder images, one for product pictures and one for
        // buyer avatars.
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);

        LayoutInflater.from(getContext()).inflate(R.layout.order_list_item_list_view, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh goes through loadMoreView.reload, while onRefresh calls refresh;
                // how the two differ is up to SmartLoadMoreView.
                loadMoreView.reload();
            }
        });
        // The from and to arrays are empty, so SimpleAdapter binds nothing itself. It only
        // inflates or reuses the row layout, and getView fills every field by hand.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.sale_order_list_item_list_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                Map<String, String> data = dataList.get(position);
                ImageView imgHead = (ImageView) item.findViewById(R.id.imgHead);
                loaderHead.displayImage(data.get("buyerUserImg"), imgHead);
                ImageView imgProLogo = (ImageView) item.findViewById(R.id.imgProductLogo);
                // Only the first entry from ToolUtil.splitUrl is shown, so a row with several
                // image URLs displays the first one.
                loader.displayImage(ToolUtil.splitUrl(data.get("productImgUrl"))[0], imgProLogo);
                setTextView(R.id.txtNickName, data.get("buyerUserName"), item);
                setTextView(R.id.txtProductTitle, data.get("productTitle"), item);
                setTextView(R.id.txtStateName, OrderInfo.getOrderStateName(data.get("orderState"), data.get("refundState")), item);
                // Red is the default state color, and states 4, 5 and 6 override it below. Rows
                // are recycled, so each call sets the color again instead of relying on the layout
                // default.
                getTextView(R.id.txtStateName, item).setTextColor(getResources().getColor(R.color.text_red));
                setTextView(R.id.txtPrice, data.get("realPrice"), item);

                LinearLayout contentButton = (LinearLayout) item.findViewById(R.id.contentButton);
                // Every button is hidden and tagged first, so a recycled row never keeps buttons
                // from its previous order; the state checks below then reveal the right ones. The
                // checks are separate ifs on exact string values, and a state that matches none of
                // them leaves all buttons hidden.
                for (int i = 0; i < contentButton.getChildCount(); i++) {
                    contentButton.getChildAt(i).setVisibility(GONE);
                    contentButton.getChildAt(i).setTag(data);
                }
                if (data.get("orderState").equals("1")) {
                    item.findViewById(R.id.btnCancel).setVisibility(VISIBLE);
                    item.findViewById(R.id.btnUpdatePrice).setVisibility(VISIBLE);
                }
                if (data.get("orderState").equals("2")) {
                    item.findViewById(R.id.btnDelete).setVisibility(VISIBLE);
                }
                if (data.get("orderState").equals("3")) {
                    item.findViewById(R.id.btnCancel).setVisibility(VISIBLE);
                    item.findViewById(R.id.btnFaHuo).setVisibility(VISIBLE);
                }
                if (data.get("orderState").equals("4")) {
                    getTextView(R.id.txtStateName, item).setTextColor(getResources().getColor(R.color.blue_text2));
                    item.findViewById(R.id.btnChaKanWuLiu).setVisibility(VISIBLE);
                    item.findViewById(R.id.btnTiXingShouHuo).setVisibility(VISIBLE);
                }
                if (data.get("orderState").equals("5")) {
                    getTextView(R.id.txtStateName, item).setTextColor(getResources().getColor(R.color.gray_text));
                    item.findViewById(R.id.btnDelete).setVisibility(VISIBLE);
                    // The review button shows only when ToolUtil.stringNotNull accepts commentId
                    // and it is not "-1"; for example "-1" keeps it hidden, while "17" shows it.
                    if (ToolUtil.stringNotNull(data.get("commentId")) && !data.get("commentId").equals("-1")) {
                        item.findViewById(R.id.btnViewPing).setVisibility(VISIBLE);
                    }
                }
                if (data.get("orderState").equals("6")) {
                    getTextView(R.id.txtStateName, item).setTextColor(getResources().getColor(R.color.gray_text));
                    item.findViewById(R.id.btnDelete).setVisibility(VISIBLE);
                }
                // Refund states replace the normal action buttons

                if (data.get("stateMoneyBack") != null && data.get("stateMoneyBack").equals("1")) {
                    for (int i = 0; i < contentButton.getChildCount(); i++) {
                        contentButton.getChildAt(i).setVisibility(GONE);
                    }
                    item.findViewById(R.id.btnTuiKuanDetail).setVisibility(VISIBLE);

                }
                if (data.get("stateMoneyBack") != null && data.get("stateMoneyBack").equals("2")) {
                    for (int i = 0; i < contentButton.getChildCount(); i++) {
                        contentButton.getChildAt(i).setVisibility(GONE);
                    }
                    item.findViewById(R.id.btnDelete).setVisibility(VISIBLE);
                    item.findViewById(R.id.btnTuiKuanDetail).setVisibility(VISIBLE);

                }
                // The chat area and the row itself carry the same map as the buttons, so click
                // handlers on them can read the order.
                item.findViewById(R.id.contentChat).setTag(data);
                item.setTag(data);
                return item;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02_gray_bg, "没有找到订单信息").createView());
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // loadMoreView is built in onCreate; a refresh that arrives before that is skipped instead
        // of failing.
        if (loadMoreView != null) {
            loadMoreView.refresh();
        }
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> body = new HashMap<>();
            body.put("row", SysConstant.PAGE_LIMIT);
            body.put("page", "" + (page + 1));
            body.put("type", "2");
            body.put("orderState", orderState);
            ActionResult result = HttpUtil.doPost("Order/orderList.html", body);
            // The total count is set only from the first page, so later pages never change it.
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            List<Map<String, String>> temp = result.getResultList();
            for (int i = 0; i < temp.size(); i++) {
                Map<String, String> item = temp.get(i);
            }


            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, for example from a null result, is printed and turned into an empty list,
        // so the caller sees no further rows instead of an exception.
        return new ArrayList();
    }
}
