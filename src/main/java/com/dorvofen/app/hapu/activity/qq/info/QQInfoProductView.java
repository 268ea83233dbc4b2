/*
 * Shows a two-column staggered grid of products for one social group and loads it from the server
 * one page at a time. onCreate inflates the layout, turns off pull-to-refresh and gives the same
 * dataList to both the adapter and SmartRecycleLoadMoreView. That helper receives this view as its
 * IRecycleData source, so it gets each page through getRecycleData. setSocialId has to be called
 * before the first page loads, because every request sends that id. onRefresh starts loading again
 * through reload.
 */
package com.dorvofen.app.hapu.activity.qq.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultHaoWuRecycleAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.IRecycleData;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CoordRecycleView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartRecycleLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QQInfoProductView extends BaseView implements IRecycleData{

    BaseActivity baseActivity;
    DefaultHaoWuRecycleAdapter recycleAdapter;
    SmartRecycleLoadMoreView recycleLoadMoreView;
    private SmartRefreshLayout refreshLayout;
    CoordRecycleView recycleView;
    /**
     * The adapter and the load-more helper both hold this one list, so assigning a new list here
     * would cut the view off from the rows it shows.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    String socialId;

    public QQInfoProductView setSocialId(String socialId){
        this.socialId = socialId;
        return this;
    }

    public QQInfoProductView(Context context) {
        super(context);
        // The context is cast to BaseActivity, so creating this view from any other kind of
        // Context throws a ClassCastException.
        this.baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_city_haowu_view, this);
        recycleView = findViewById(R.id.recycleView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Refresh is off, and the listener below closes the header as soon as it is dragged, so a
        // pull gesture never leaves the header open.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                if(isDragging){
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        // Two vertical columns; items of different heights are laid out in a staggered grid.
        recycleView.setLayoutManager(new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL));
        recycleAdapter = new DefaultHaoWuRecycleAdapter(this.baseActivity, dataList);
        recycleLoadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, recycleView, recycleAdapter, dataList);
        recycleLoadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.loadingContainer));
        recycleLoadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "未找到相关内容").createView());
        recycleLoadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        recycleLoadMoreView.reload();
    }

    @Override
    public List getRecycleData(int pageIndex) {
        try {
            Map params = new HashMap<>();
            params.put("row", SysConstant.PAGE_LIMIT);
            params.put("page", (pageIndex + 1) + "");
            params.put("socialId", this.socialId);
            ActionResult data = HttpUtil.doPost("product/selectProductBySocialId.html", params);
            // The total count is recorded only on the first page, so the responses for later pages
            // never change it.
            if (pageIndex == 0) {
                recycleLoadMoreView.setDataCount(data.getTotal());
            }
            return data.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }

}
