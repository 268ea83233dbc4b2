/*
 * Shows a pageable, pull-to-refresh list of transport orders filtered by one order state. onCreate
 * inflates the layout, hooks the refresh layout to a SmartLoadMoreView and builds an adapter over
 * the shared dataList. SmartLoadMoreView then calls getData for each page and fills that same
 * list, so the adapter, the helper and getData all work on one list. setOrderState has to be
 * called before the first load, because getData sends the stored state with every request. Tapping
 * any row opens the order detail screen.
 */
package com.dorvofen.app.hapu.activity.transport.order.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.transport.order.TransportOrderInfo2Activity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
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

public class OrderView extends BaseView {

    CustListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loader, loaderHead;
    /**
     * Sent unchanged as the orderState request parameter on every page; it stays null until
     * setOrderState is called.
     */
    String orderState;
    SmartLoadMoreView loadMoreView;
    BaseActivity baseActivity;
    private SmartRefreshLayout refreshLayout;

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public OrderView setOrderState(String orderState) {
        this.orderState = orderState;
        return this;
    }

    public OrderView(Context context) {
        super(context);
        // The cast means the context must be a BaseActivity; any other Context throws
        // ClassCastException here.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);
        LayoutInflater.from(getContext()).inflate(R.layout.transport_order_pager_list, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // A user pull calls loadMoreView.reload(); by then onCreate has already assigned
        // loadMoreView further down.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        // The from and to arrays are empty, so SimpleAdapter binds no fields: each row is the
        // layout as inflated, with a click handler added in getView.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.transport_order_pager_list_render, new String[]{}, new int[]{}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Map<String, String> dataMap = dataList.get(position);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TransportOrderInfo2Activity.class);
                        startActivity(intent);
                    }
                });

                return view;
            }
        };

        // The helper gets the same dataList the adapter reads, so the pages it loads show up
        // through this adapter.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02_gray_bg, "没有找到订单信息").createView());
        loadMoreView.init(refreshLayout);
    }
    @Override
    public void onRefresh() {
        // Guards against a refresh that arrives before onCreate has created the helper.
        if (loadMoreView != null) {
            loadMoreView.refresh();
        }
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("row", SysConstant.PAGE_LIMIT);
            // The helper counts pages from 0, but the request is 1-based: page 0 is sent as "1"
            // and page 2 as "3".
            params.put("page", "" + (page + 1));
            params.put("type", "1");
            params.put("orderState", this.orderState);
            params.put("themeId", "1");
            ActionResult result = HttpUtil.doPost("index/queryIndexPublishList.html", params);
            // Only the first page passes the server total to the helper as the overall item count.
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            List resultList = result.getResultList();
            for (int i = 0; i < resultList.size(); i++) {
                Map dataMap = (Map<String, String>) resultList.get(i);
            }
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, including a network error or a null result; it is
        // logged and the page comes back as an empty list instead of throwing.
        return new ArrayList();
    }
}
