/*
 * Shows a two-column staggered grid of already-exchanged records, fetched from the server one page
 * at a time. onCreate must run first, because it builds the adapter and SmartRecycleLoadMoreView
 * and hands both the same dataList. getData and getRecycleData each post one page request and
 * return its rows. changeSelected switches the adapter into or out of selection mode. The
 * selection listener keeps the host activity's delete button in step, and getSelectedIdString
 * turns the selected rows into an id string.
 */
package com.dorvofen.app.hapu.activity.user.electric.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorvofen.app.hapu.R;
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

public class YiDuiHuanView extends BaseView {
    /**
     * The same list instance is given to both the adapter and loadMoreView, so rows loaded by one
     * are the rows drawn by the other, and the adapter's selected positions index into it.
     */
    List<Map<String,String>> dataList= new ArrayList<>();
    CustRecyclerView listView;
    public DynamicElectricAdapter adapter;
    public SmartRecycleLoadMoreView loadMoreView;
    AsyncLoader loader;
    AsyncLoader loaderHead;
    BaseActivity baseActivity;
    private SmartRefreshLayout refreshLayout;

    public YiDuiHuanView(Context context) {
        super(context);
        // The constructor casts the context, so building this view with a context that is not a
        // BaseActivity throws ClassCastException.
        this.baseActivity=(BaseActivity)context;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The layout is inflated into this view itself, which is what lets the findViewById calls
        // below find listView, refreshLayout and loadingContainer.
        LayoutInflater.from(getContext()).inflate(R.layout.user_exchange2_weiduihuan_view, this);
        loader=new AsyncLoader(getContext(), R.drawable.default_image_01,false);
        loaderHead=new AsyncLoader(getContext(),R.drawable.user_head_normal,true);
        listView=(CustRecyclerView)findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // loadMoreView is only assigned further down, but this callback runs only when the
                // user pulls to refresh, which is after onCreate has finished.
                loadMoreView.reload();
            }
        });

        adapter= new DynamicElectricAdapter(baseActivity,dataList);
        // This must come after the adapter is created, since loadMoreView is built around that
        // adapter, the list view and the shared dataList.
        loadMoreView=new SmartRecycleLoadMoreView(this,baseActivity,listView,adapter,dataList);
        loadMoreView.setLoadingContainer((ViewGroup)findViewById(R.id.loadingContainer));
        int noDataImage=R.drawable.icon_no_data_02;
        String noDataText="暂无已兑换的内容";
        NoDataViewManager noDataViewManager=new NoDataViewManager(getContext(), noDataImage,noDataText);
        loadMoreView.setNoDataView(noDataViewManager.createView());
        // init is called only after the loading container and empty-state view are set, so that it
        // starts with both already in place.
        loadMoreView.init(refreshLayout);
        adapter.setOnSelectedChangeListener(new DynamicElectricAdapter.OnSelectedChangeListener() {
            @Override
            public void onChange(List<Integer> selectedIndex,int charge,boolean chatAllowed) {
                // The button is hidden first and shown again only when at least one row is
                // selected and selection mode is on. Its label is updated either way, so three
                // selected rows give "删除(3)".
                baseActivity.findViewById(R.id.btnDelete1).setVisibility(View.GONE);
                if(selectedIndex.size()>0&&adapter.isSelected){
                    baseActivity.findViewById(R.id.btnDelete1).setVisibility(View.VISIBLE);
                }
                baseActivity.setTextView(R.id.btnDelete1,"删除("+selectedIndex.size()+")");
            }
        });

        ((DefaultItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator)listView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Change animations are switched off and given zero length, so the notifyDataSetChanged
        // calls made when selection mode is toggled redraw items without a cross-fade.
        listView.getItemAnimator().setChangeDuration(0);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not rebalance columns by itself, so the
        // scroll listener below calls invalidateSpanAssignments on every scroll to make items of
        // uneven height get their spans reassigned.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newStates) {
                super.onScrollStateChanged(recyclerView, newStates);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                layoutManager.invalidateSpanAssignments();
            }
        });
        listView.setLayoutManager(layoutManager);


    }


    /**
     * Joins the publishId of each selected row, in the adapter's selection order, with commas,
     * then cuts off the trailing comma; rows with publishIds 11 and 12 give "11,12".
     */
    public String getSelectedIdString() {
        String s="";
        for(int i=0;i<adapter.selectedIndex.size();i++){
            int index=adapter.selectedIndex.get(i);
            s+=dataList.get(index).get("publishId")+",";
        }
        if(ToolUtil.stringNotNull(s)){
            s=s.substring(0,s.length()-1);
        }
        return s;
    }

    /**
     * The selection listener above also reads adapter.isSelected, so the delete button follows
     * this flag on the next selection change.
     */
    public void changeSelected(boolean isShow){
        adapter.isSelected=isShow;
        adapter.notifyDataSetChanged();
    }

    @Override
    public List getData(int page) {
        try {
            Map<String,String> data=new HashMap<>();
            data.put("row", SysConstant.PAGE_LIMIT);
            data.put("page", (page+1)+"");
            ActionResult result= HttpUtil.doPost("userPowerChangeRecord/queryUserPowerChangeRecord.html",data);
            if(page==0)
                loadMoreView.setDataCount(result.getTotal());
            for(Map<String,String> m:(List<Map<String,String>>)result.getResultList()){
            }

            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    @Override
    public List getRecycleData(int page) {
        try {
            Map<String,String> data=new HashMap<>();
            data.put("row", SysConstant.PAGE_LIMIT);
            data.put("page", (page+1)+"");
            ActionResult result= HttpUtil.doPost("userPowerChangeRecord/queryUserPowerChangeRecord.html",data);
            if(page==0)
                loadMoreView.setDataCount(result.getTotal());
            // The result list is cast to raw maps so that values can be put into them without
            // generic type checks.
            for(Map m:(List<Map>)(List)result.getResultList()) {
                if(!m.containsKey("publishKind"))
                    m.put("publishKind",m.get("kind"));
                if(!m.containsKey("publishTitle"))
                    m.put("publishTitle",m.get("title"));
                if(!m.containsKey("publishContent"))
                    m.put("publishContent",m.get("content"));
                if(!m.containsKey("publishImg"))
                    m.put("publishImg",m.get("imgUrl"));
            }

            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
