/*
 * Shows, in a two-column staggered grid, the video packages that
 * userPublish/getMyVideoPackage.html returns for the user set through setUserId. onCreate wires a
 * CoordRecycleView, a VideoPackageStaggeredAdapter and a SmartRecycleLoadMoreView, all three
 * sharing dataList. getRecycleData fetches each page and, on the first page, reports the total.
 * Data-set notifications are passed up to the hosting BaseActivity, and onRefresh forwards to the
 * load-more view once it exists.
 */
package com.dorvofen.app.hapu.activity.user.userPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.VideoPackageStaggeredAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CoordRecycleView;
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

/**
 * @ClassName: VideoPackageView
 * @Description: 合集
 */

public class VideoPackageView extends BaseView {

    /**
     * Row maps shared by reference between the adapter and loadMoreView.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    CoordRecycleView listView;
    public VideoPackageStaggeredAdapter adapter;
    /**
     * Field initializers run after super(context), so getContext() already returns the view's
     * context here.
     */
    AsyncLoader loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
    AsyncLoader loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, false);
    SmartRecycleLoadMoreView loadMoreView;
    BaseActivity baseActivity;
    String userId;
    private SmartRefreshLayout refreshLayout;

    int screenWidth;

    public VideoPackageView(Context context) {
        super(context);
        // Screen width in pixels minus 90dp, converted to pixels through ToolUtil.dip2px.
        screenWidth = ToolUtil.getScreentWidth(context) - ToolUtil.dip2px(getContext(), 90f);
        // Requires a BaseActivity context; any other Context throws ClassCastException.
        this.baseActivity = (BaseActivity) context;
    }

    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.user_page_default_view, this);
        listView = (CoordRecycleView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down refresh is disabled, and the header listener below closes any header drag at
        // once; a refresh the layout still reports goes to loadMoreView.reload().
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                if (isDragging) refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        // Two columns, with items stacked vertically.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        adapter = new VideoPackageStaggeredAdapter(listView, baseActivity, dataList);

        loadMoreView = new SmartRecycleLoadMoreView (this, baseActivity, listView, adapter, dataList);
        // Uses the loadingContainer view from user_page_default_view as the loading area.
        loadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.loadingContainer));
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂未发布相关合集").createView());
        loadMoreView.init(refreshLayout);
    }


    /**
     * page is zero-based: page 0 sends page "1". Only page 0 sets the total on loadMoreView. On
     * any exception the stack trace is printed and an empty list is returned.
     */
    @Override
    public List getRecycleData(int page) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("row", SysConstant.PAGE_LIMIT);
            map.put("page", (page + 1) + "");
            map.put("userNo", userId);
            ActionResult result = HttpUtil.doPost("userPublish/getMyVideoPackage.html", map);
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }

    /**
     * Does not call super; the notification goes only to the hosting activity.
     */
    @Override
    public void notifyDataSet() {

        baseActivity.notifyDataSet();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // loadMoreView is created in onCreate, so a refresh that arrives before onCreate runs only
        // super.onRefresh().
        if(loadMoreView != null){
            loadMoreView.refresh();
        }
    }

    /**
     * Returns this for chaining; set it before loading starts, because getRecycleData sends it as
     * userNo.
     */
    public VideoPackageView setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
