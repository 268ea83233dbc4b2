/*
 * Shows one user's published items, filtered by a kind, in a two-column staggered grid inside a
 * nested scroll view. The host sets userId and type through the chained setters. onCreate builds
 * the grid, a DynamicStaggeredGridAdapter and a SmartRecycleLoadMoreView that receives this view,
 * so the loader calls back getData or getRecycleData for each page and notifyDataSet when it is
 * done. Both data methods send the same paged request, and the first page also gives the loader
 * its total count. Scrolling the outer view hides any open menu in the adapter.
 */
package com.dorvofen.app.hapu.activity.user.userPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DynamicStaggeredGridAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.IData;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CoordRecycleView;
import com.dorvofen.app.hapu.view.CustNestedScrollView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartRecycleLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultView extends BaseView implements IData {
    CoordRecycleView listView;
    SmartRecycleLoadMoreView loadMoreView;
    public DynamicStaggeredGridAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
    AsyncLoader loaderHead;
    BaseActivity baseActivity;
    private SmartRefreshLayout refreshLayout;
    String userId;
    int screenWidth;

    public DefaultView(Context context) {
        super(context);
        loaderHead = new AsyncLoader(context, R.drawable.user_head_normal, false);
        screenWidth = ToolUtil.getScreentWidth(context) - ToolUtil.dip2px(context, 90);
        // The context must be a BaseActivity; any other context makes this cast throw when the
        // view is constructed.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.user_page_default_view, this);
        CustNestedScrollView scrollView = (CustNestedScrollView) findViewById(R.id.scrollView);
        // Any scroll of the outer view closes an open item menu, so it does not stay where it was
        // opened.
        scrollView.setOnScrollChangeListener(new CustNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(CustNestedScrollView view, int newX, int newY, int oldX, int oldY) {
                adapter.hideMenu();
            }
        });
        listView = (CoordRecycleView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off, so the refresh listener below only acts if a refresh is
        // started in code.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // refresh is disabled here, so close the header as soon as it is dragged
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });

        // Two vertical columns whose items keep their own heights.
        final StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        listView.setLayoutManager(mStaggeredGridLayoutManager);
        adapter = new DynamicStaggeredGridAdapter(listView, baseActivity, dataList);
        // Passing this makes the view the loader's data source, which is how getData,
        // getRecycleData and notifyDataSet below are reached.
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        ((SmartRecycleLoadMoreView) loadMoreView).setLoadingContainer((ViewGroup) findViewById(R.id.loadingContainer));
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂未发布相关内容").createView());
        loadMoreView.init(refreshLayout);
    }

    /**
     * Fetches one page of the user's publications of the current kind, sending page + 1 because
     * the loader counts from zero.
     */
    @Override
    public List getData(int page) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("row", SysConstant.PAGE_LIMIT);
            map.put("page", "" + (page + 1));
            // type and userId are read when each request is built, so a value set later applies
            // only to requests made after it.
            map.put("kind", type);
            map.put("userNo", userId);
            ActionResult result = HttpUtil.doPost("userPublish/getMyPublic.html", map);
            // The total is recorded only on the first page, which the loader uses to tell when
            // every item has been fetched.
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            // Network or parsing failures are logged and reported to the loader as an empty page.
            return new ArrayList<>();
        }
    }

    @Override
    public List getRecycleData(int page) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("row", SysConstant.PAGE_LIMIT);
            map.put("page", "" + (page + 1));
            map.put("kind", type);
            map.put("userNo", userId);
            ActionResult result = HttpUtil.doPost("userPublish/getMyPublic.html", map);
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public void notifyDataSet() {
        // Completion is forwarded to the hosting activity, which decides what to update.
        baseActivity.notifyDataSet();
    }

    String type;

    @Override
    public void onRefresh() {
        super.onRefresh();
        // loadMoreView exists only after onCreate, so a refresh that arrives earlier is skipped
        // here.
        if (loadMoreView != null) {
            loadMoreView.refresh();
        }
    }

    /**
     * Returns this so the setters can be chained at construction.
     */
    public DefaultView setUserId(String id) {
        userId = id;
        return this;
    }

    public DefaultView setType(String type) {
        this.type = type;
        return this;
    }
}
