/*
 * Shows the items returned by the userPraise/userpraisePublishList endpoint in a two-column
 * staggered grid that pages in more rows and reloads on pull-down. onCreate builds the refresh
 * layout, the DynamicStaggeredGridAdapter and the SmartRecycleLoadMoreView around one shared
 * dataList. The adapter therefore shows the rows that the load-more helper fills from getData or
 * getRecycleData. In selection mode, switched by changeSelected, the adapter records picked
 * positions. Its listener keeps the host activity's delete button and count in step, and
 * getSelectedIdString turns those positions into a comma-separated publishId list. onCreate must
 * run before the other methods, since they use the adapter or helper it creates.
 */
package com.dorvofen.app.hapu.activity.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DynamicStaggeredGridAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustRecyclerView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartRecycleLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户点赞过的内容
 */
public class UserPraiseZanView extends BaseView {
    public DynamicStaggeredGridAdapter adapter;
    CustRecyclerView listView;
    AsyncLoader loader, loaderHead;
    public SmartRecycleLoadMoreView loadMoreView;
    /**
     * Shared by the adapter and the load-more helper; getSelectedIdString indexes it with the
     * adapter's selected positions, so those positions only match while this list keeps its order.
     */
    List<Map<String, String>> dataList = new ArrayList();

    private SmartRefreshLayout refreshLayout;
    BaseActivity baseActivity;

    public UserPraiseZanView(Context context) {
        super(context);
        // The view must be built with a BaseActivity context, otherwise this cast throws
        // ClassCastException; the activity is later used to reach the delete button in its layout.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.user_praise_zan_list, this);
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);
        listView = (CustRecyclerView) findViewById(R.id.listView);

        //初始化智能下拉刷新控件
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        //设置刷新监听事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadMoreView is assigned further down in onCreate, before init hands it the
                // refresh layout, so it is set by the time a refresh can fire.
                loadMoreView.reload();
            }
        });

        adapter = new DynamicStaggeredGridAdapter(listView, ((BaseActivity) baseActivity), dataList);
        //加载更多控件
        loadMoreView = new SmartRecycleLoadMoreView(this, (BaseActivity) baseActivity, listView, adapter, dataList);
        loadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.loadingContainer));
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂无推荐的内容").createView());
        loadMoreView.init(refreshLayout);

        adapter.setOnSelectedChangeListener(new DynamicStaggeredGridAdapter.OnSelectedChangeListener() {
            @Override
            public void onChange(List<Integer> selectedIndex, int position, boolean checked) {

                //批量删除
                ((BaseActivity) baseActivity).findViewById(R.id.btnDelete1).setVisibility(View.GONE);
                // The button is hidden first and shown again only with at least one selection
                // while selection mode is on; the label is refreshed either way, so three picked
                // rows read 删除(3).
                if (selectedIndex.size() > 0 && adapter.isSelected) {
                    ((BaseActivity) baseActivity).findViewById(R.id.btnDelete1).setVisibility(View.VISIBLE);
                }


                ((BaseActivity) baseActivity).setTextView(R.id.btnDelete1, "删除(" + selectedIndex.size() + ")");
            }
        });

        ((DefaultItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        // With the two calls above this turns off change animations and their duration, so full
        // redraws after notifyDataSetChanged do not cross-fade; the casts expect the list to keep
        // a DefaultItemAnimator.
        listView.getItemAnimator().setChangeDuration(0);

        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items to close
        // gaps by itself, which is why the scroll listener below asks for span reassignment.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // 解决动态加载时候的错位问题：滚动时手动刷新span分配
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs on every scroll step so the next layout pass recomputes which column each
                // item occupies instead of reusing cached span assignments.
                layoutManager.invalidateSpanAssignments();
            }
        });

        listView.setLayoutManager(layoutManager);

    }

    public String getSelectedIdString() {
        // Example with selected positions 0 and 2 whose rows carry publishId 11 and 13: the loop
        // builds "11,13," and the substring drops the last comma, giving "11,13". Ids follow the
        // order the adapter stored the positions in, not list order.
        String ids = "";
        for (int i = 0; i < adapter.selectedIndex.size(); i++) {
            int index = adapter.selectedIndex.get(i);
            ids += dataList.get(index).get("publishId") + ",";
        }

        // With nothing selected the loop appends nothing, so ids stays as initialised and no
        // character is cut.
        if (ToolUtil.stringNotNull(ids)) {
            ids = ids.substring(0, ids.length() - 1);
        }

        return ids;
    }


    //更改选择/取消选择
    public void changeSelected(boolean b) {
        // The adapter reads isSelected while binding, so the full redraw re-binds every visible
        // item under the new mode.
        adapter.isSelected = b;
        adapter.notifyDataSetChanged();

        // Leaving selection mode also drops the stored positions, so a later getSelectedIdString
        // or a new selection starts empty; the second redraw shows the cleared state.
        if (!b) {
            adapter.selectedIndex.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public List getData(int page) {
        try {
            Map map = new HashMap();
            map.put("row", SysConstant.PAGE_LIMIT);
            map.put("page", page + 1 + "");
            ActionResult result = HttpUtil.doPost("userPraise/userpraisePublishList.html", map);
            // Only the first page passes the server total to the load-more helper; later pages
            // leave that count as it was.
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }

            for (Map<String, String> map_ : result.getResultList()) {
            }
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any failure in the request or in reading the result is printed and ends here, so the
        // caller gets an empty list instead of an exception.
        return new ArrayList();
    }

    @Override
    public List getRecycleData(int page) {
        try {
            Map map = new HashMap();
            map.put("row", SysConstant.PAGE_LIMIT);
            map.put("page", page + 1 + "");
            ActionResult result = HttpUtil.doPost("userPraise/userpraisePublishList.html", map);
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }

            for (Map<String, String> map_ : result.getResultList()) {
            }
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }
}
