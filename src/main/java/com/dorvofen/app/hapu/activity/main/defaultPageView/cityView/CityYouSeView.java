/*
 * Shows the location's city feed inside a SmartRefreshLayout. onCreate inflates the layout and
 * passes the list view, adapter and shared dataList to a SmartLoadMoreView. That helper then asks
 * getData for each page, and getData posts the page number and the city from locationInfo to the
 * server. setLocationInfo swaps the city and, once onCreate has built the helper, calls its
 * refresh.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView.cityView;

import android.content.Context;
import android.view.LayoutInflater;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultDynamicAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.model.sys.LocationInfo;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CoordListView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of the publish entries in the location's city, with refresh disabled; loading and
 * paging are driven by SmartLoadMoreView, which calls getData for each page.
 */
public class CityYouSeView extends BaseView {
    LocationInfo locationInfo;
    private SmartRefreshLayout refreshLayout;
    CoordListView listView;
    /**
     * The same list instance is handed to both the adapter and loadMoreView, so rows that are
     * added to it appear in the list.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SmartLoadMoreView loadMoreView;
    DefaultDynamicAdapter adapter;
    BaseActivity baseActivity;

    public CityYouSeView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }


    /**
     * Returns this so calls can be chained. If called before onCreate, loadMoreView is still null,
     * so the city is only stored and nothing reloads.
     */
    public CityYouSeView setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
        if (loadMoreView != null) {
            loadMoreView.refresh();
        }
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_city_you_se_view, this);

        listView = findViewById(R.id.listView);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                // With refresh disabled, this closes the header as soon as the user drags it, so a
                // pull never leaves it showing.
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        adapter = new DefaultDynamicAdapter(getContext(), dataList, R.layout.app_default_list_render, new String[]{}, new int[]{});
        // 创建分页视图方法
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);

        //设置暂无数据 展示的View
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂无推荐的内容").createView());

        loadMoreView.init(refreshLayout);
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("row", SysConstant.PAGE_LIMIT);
            // Pages are zero-based here and one-based on the server: getData(0) sends page "1".
            params.put("page", (page + 1) + "");
            // If locationInfo was never set, this throws, and the catch below turns it into an
            // empty page.
            params.put("city", locationInfo.getCity());
            ActionResult result = HttpUtil.doPost("index/indexPublishByGps.html", params);
            // The total is taken only from the first page, so each reload sets the count once.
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
