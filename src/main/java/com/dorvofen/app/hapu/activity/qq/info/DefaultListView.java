/*
 * Shows one entry's posts either as a single-column list or as a two-column staggered grid, chosen
 * by the tag on the host activity's imgChange view. Each mode has its own adapter, load-more
 * helper and row list. listView with dataList is paged through getData, and recycleView with
 * dataList2 through getRecycleData, both posting to url with socialId. The caller sets url,
 * socialId and sleepMills through the chained setters before pages load, since every request reads
 * them. Both helpers are initialised on one SmartRefreshLayout whose pull-down is suppressed, and
 * applyLoadMore is called on the helper that matches the visible mode.
 */
package com.dorvofen.app.hapu.activity.qq.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultDynamicAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.IData;
import com.dorvofen.app.hapu.pub.IRecycleData;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CoordListView;
import com.dorvofen.app.hapu.view.CoordRecycleView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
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

public class DefaultListView extends BaseView implements IData, IRecycleData {
    String url = "";
    String socialId;
    DefaultDynamicAdapter adapter;
    QQInfoDefaultRecycleAdapter recycleAdapter;

    CoordListView listView;
    CoordRecycleView recycleView;

    SmartLoadMoreView loadMoreView;
    SmartRecycleLoadMoreView recycleLoadMoreView;
    /**
     * Multiplier for a delay before each request: getData waits sleepMills × 500 ms and
     * getRecycleData waits sleepMills × 1000 ms, so 2 gives 1 s and 2 s, and 0 gives no delay.
     */
    int sleepMills = 0;
    private SmartRefreshLayout refreshLayout;

    public List<Map<String, String>> dataList = new ArrayList<>();
    List<Map<String, String>> dataList2 = new ArrayList<>();
    BaseActivity baseActivity;

    public DefaultListView(Context context) {
        super(context);
        // The context must be a BaseActivity, or the cast throws; it supplies imgChange and is
        // passed to both helpers.
        baseActivity = (BaseActivity) context;
    }

    public DefaultListView setUrl(String url) {
        this.url = url;
        return this;
    }

    public DefaultListView setSocialId(String socialId) {
        this.socialId = socialId;
        return this;
    }

    public DefaultListView setSleepMills(int mil) {
        this.sleepMills = mil;
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(this.getContext()).inflate(R.layout.qq_info_default_list_view, this);
        listView = findViewById(R.id.listView);
        recycleView = findViewById(R.id.recycleView);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Refresh is off and any drag of the header is closed at once, so the user cannot pull to
        // refresh.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Reloads only the list helper; the grid helper is reloaded through onRefresh.
                loadMoreView.reload();
            }
        });
        // The same dataList object goes to the adapter and to the helper.
        adapter = new DefaultDynamicAdapter(getContext(), dataList, R.layout.app_default_list_render,
                new String[]{"userNickName"}, new int[]{R.id.txtNickName});
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "未找到相关内容").createView());
        loadMoreView.init(refreshLayout);

        // Two vertical columns. Rows come from dataList2, which is kept apart from the list mode's
        // rows so each mode keeps its own pages.
        recycleView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recycleAdapter = new QQInfoDefaultRecycleAdapter(baseActivity, dataList2);
        recycleLoadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, recycleView, recycleAdapter, dataList2);
        recycleLoadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.loadingContainer));
        recycleLoadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "未找到相关内容").createView());
        recycleLoadMoreView.init(refreshLayout);

        ImageView imgChange = baseActivity.findViewById(R.id.imgChange);
        // Any tag other than listView selects the grid. getTag() is used without a null check, so
        // the host activity must set a tag on imgChange before this view is created.
        if (imgChange.getTag().toString().equals("listView")) {
            listView.setVisibility(View.VISIBLE);
            loadMoreView.applyLoadMore(refreshLayout);
            recycleView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            recycleLoadMoreView.applyLoadMore(refreshLayout);
            recycleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // Repeats the mode choice from onCreate whenever the data set is notified, so the visible
        // view follows the current tag.
        ImageView imgChange = (ImageView) baseActivity.findViewById(R.id.imgChange);
        if (imgChange.getTag().toString().equals("listView")) {
            listView.setVisibility(View.VISIBLE);
            loadMoreView.applyLoadMore(refreshLayout);
            recycleView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            recycleLoadMoreView.applyLoadMore(refreshLayout);
            recycleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads both helpers, so the hidden mode is also refreshed and is current when the user
        // switches.
        loadMoreView.reload();
        recycleLoadMoreView.reload();
    }

    public void changeToListView() {
        // Does nothing until the view is created; the views and helpers used here are assigned
        // only in onCreate.
        if (!isCreate) {
            return;
        }
        listView.setVisibility(View.VISIBLE);
        loadMoreView.applyLoadMore(refreshLayout);
        recycleView.setVisibility(View.GONE);
        findViewById(R.id.loadingContainer).setVisibility(View.GONE);
    }

    public void changeToRecycleView() {
        if (!isCreate) {
            return;
        }
        listView.setVisibility(View.GONE);
        recycleLoadMoreView.applyLoadMore(refreshLayout);
        recycleView.setVisibility(View.VISIBLE);
        // The loading container is hidden, then shown again only when the grid has no rows yet,
        // for example on the first switch before any grid page has arrived.
        findViewById(R.id.loadingContainer).setVisibility(View.GONE);
        if (dataList2.size() > 0) return;
        findViewById(R.id.loadingContainer).setVisibility(View.VISIBLE);
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("row", SysConstant.PAGE_LIMIT);
            // Pages count from 0 here and from 1 on the server, so page 0 is sent as 1.
            params.put("page", "" + (page + 1));
            params.put("socialId", socialId);
            // Blocks the calling thread for the delay, then posts synchronously. The total goes to
            // the list helper only on the first page, so later pages do not reset it.
            Thread.sleep(sleepMills * 500);
            ActionResult result = HttpUtil.doPost(url, params);
            if (page == 0) loadMoreView.setDataCount(result.getTotal());
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }

    @Override
    public List getRecycleData(int page) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("row", SysConstant.PAGE_LIMIT);
            params.put("page", "" + (page + 1));
            params.put("socialId", socialId);
            // Waits twice the list mode's delay per unit of sleepMills, and the total goes to the
            // grid helper, not to the list helper.
            Thread.sleep(sleepMills * 1000);
            ActionResult result = HttpUtil.doPost(url, params);
            if (page == 0) recycleLoadMoreView.setDataCount(result.getTotal());
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }
}
