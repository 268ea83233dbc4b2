/*
 * Shows the account's collected items in a two-column staggered grid, paged by a
 * SmartRecycleLoadMoreView that pulls pages from getData or getRecycleData. The
 * DynamicStaggeredGridAdapter keeps selection state in isSelected and selectedIndex. Its change
 * listener shows the host activity's delete button with a count, changeSelected turns selection
 * mode on or off, and getSelectedIdString turns the selected rows into a comma-joined id string.
 * onCreate must run before any of these, because it creates the adapter and loadMoreView.
 */
package com.dorvofen.app.hapu.activity.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DynamicStaggeredGridAdapter;
import com.dorvofen.app.hapu.activity.user.UserPraiseListActivity;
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

public class UserPraiseCollectView extends BaseView {
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    CustRecyclerView listView;
    AsyncLoader loader;
    AsyncLoader loaderHead;
    public DynamicStaggeredGridAdapter adapter;
    public SmartRecycleLoadMoreView loadMoreView;
    /**
     * The constructor casts the context, so only a UserPraiseListActivity can host this view; the
     * selection listener relies on that activity's btnDelete2.
     */
    UserPraiseListActivity baseActivity;
    private SmartRefreshLayout refreshLayout;

    public UserPraiseCollectView(Context context) {
        super(context);
        baseActivity = (UserPraiseListActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.user_praise_collect_list, this);
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);

        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        adapter = new DynamicStaggeredGridAdapter(listView, baseActivity, dataList);
        // The loading container and the no-data view are set before init, so loadMoreView has them
        // ready when paging starts.
        loadMoreView = new SmartRecycleLoadMoreView(UserPraiseCollectView.this, baseActivity, listView, adapter, dataList);
        loadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.loadingContainer));
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂无推荐的内容").createView());
        loadMoreView.init(refreshLayout);
        adapter.setOnSelectedChangeListener(new DynamicStaggeredGridAdapter.OnSelectedChangeListener() {
            @Override
            public void onChange(List<Integer> selectedIndex, int index01, boolean val) {
                baseActivity.findViewById(R.id.btnDelete2).setVisibility(GONE);
                if(selectedIndex.size()>0&&adapter.isSelected ) {
                    baseActivity.findViewById(R.id.btnDelete2).setVisibility(VISIBLE);
                }
                baseActivity.setTextView(R.id.btnDelete2, "删除(" + selectedIndex.size() + ")");
            }
        });

        // The cast assumes the RecyclerView still has its default item animator; any other
        // animator would throw ClassCastException here.
        DefaultItemAnimator animator = (DefaultItemAnimator) listView.getItemAnimator();
//取消动画效果
        animator.setSupportsChangeAnimations(false);
        (( SimpleItemAnimator)listView.getItemAnimator()).setSupportsChangeAnimations(false);
        listView.getItemAnimator().setChangeDuration(0);

        // Two vertical columns with GAP_HANDLING_NONE; onScrolled calls invalidateSpanAssignments
        // on every scroll, so the spans of the columns are recomputed as items move.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                layoutManager.invalidateSpanAssignments();
            }
        });
        listView.setLayoutManager(layoutManager);

    }


    /**
     * Walks selectedIndex in stored order, looks up each row in dataList and appends its publishId
     * and a comma, then trims the last comma when the string is non-empty. For example, indices 2
     * then 0 with ids p2 and p0 give "p2,p0"; no selection gives an empty string.
     */
    public String getSelectedIdString(){
        String ids="";
        for(int i=0;i<adapter.selectedIndex.size();i++){
            int index=adapter.selectedIndex.get(i);
            Map<String,String> item=dataList.get(index);
            ids+=item.get("publishId")+",";
        }
        if(ToolUtil.stringNotNull(ids)){
            ids=ids.substring(0,ids.length()-1);
        }

        return ids;
    }
    /**
     * Setting the mode refreshes the grid. Turning it off also clears selectedIndex and refreshes
     * again, so no old indices carry over into the next selection.
     */
    public void changeSelected(boolean val){
        adapter.isSelected=val;
        adapter.notifyDataSetChanged();
        if(!val){
            adapter.selectedIndex.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("row", SysConstant.PAGE_LIMIT);
            param.put("page", (page + 1) + "");
            ActionResult result = HttpUtil.doPost("userCollect/userCollectList.html", param);
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            List<Map<String, String>> list= result.getResultList();
            for(Map<String,String> iitem :list){
            }
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }

    @Override
    public List getRecycleData(int page) {
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("row", SysConstant.PAGE_LIMIT);
            param.put("page", (page + 1) + "");
            ActionResult result = HttpUtil.doPost("userCollect/userCollectList.html", param);
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            List<Map<String, String>> list= result.getResultList();
            for(Map<String,String> iitem :list){
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }
}
