/*
 * One themed home-page feed: a ListView in a SmartRefreshLayout, with paging driven by
 * SmartLoadMoreView. The load-more helper calls getData with a page index and fills dataList,
 * which the adapter shows. setData must supply the theme before any page loads, because each
 * request sends its themeId.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultDynamicAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页某个主题的内容列表（下拉刷新、上拉分页），data 为主题（themeId、themeName）
 */
public class DefaultNormalView extends BaseView {
    Map<String, String> data;
    ListView listView;
    List<Map<String, String>> dataList = new ArrayList<>();
    SmartLoadMoreView loadMoreView;
    DefaultDynamicAdapter adapter;
    BaseActivity baseActivity;

    public DefaultNormalView(Context context) {
        super(context);
        // The context must be a BaseActivity, or this cast throws.
        baseActivity = (BaseActivity) context;
    }

    public DefaultNormalView setData(Map<String, String> data) {
        this.data = data;
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_normal_view, this);
        listView = findViewById(R.id.listView);
        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The listener uses loadMoreView, which is assigned a few lines below. This works
                // because a refresh can only fire after init has run.
                loadMoreView.reload();
            }
        });
        // The from and to arrays are empty, so the base adapter binds nothing on its own and row
        // content is left to DefaultDynamicAdapter.
        adapter = new DefaultDynamicAdapter(getContext(), dataList, R.layout.app_default_list_render, new String[]{}, new int[]{});
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂无相关内容").createView());
        loadMoreView.init(refreshLayout);
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("row", SysConstant.PAGE_LIMIT);
            // page is zero-based but the server counts from 1, so page 0 requests "1" and page 2
            // requests "3".
            params.put("page", (page + 1) + "");
            params.put("themeId", data.get("themeId"));
            ActionResult result = HttpUtil.doPost("index/queryIndexPublishList.html", params);
            // The total count is read only with the first page, so the helper knows when to stop
            // paging.
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
