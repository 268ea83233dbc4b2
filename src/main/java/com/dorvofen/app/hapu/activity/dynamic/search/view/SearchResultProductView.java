/*
 * Shows product search results as a two-column staggered grid, paged from the server's
 * product-by-name search. onCreate must run first: it inflates the layout and builds the adapter
 * and the SmartRecycleLoadMoreView over the same dataList. It also hands this view to that helper
 * as its IRecycleData source. getRecycleData then fetches one page for the text currently in the
 * hosting activity's search box.
 */
package com.dorvofen.app.hapu.activity.dynamic.search.view;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultHaoWuRecycleAdapter2;
import com.dorvofen.app.hapu.activity.dynamic.search.DynamicSearchResultActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.IRecycleData;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustRecyclerView;
import com.dorvofen.app.hapu.view.SmartRecycleLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：产品搜索结果
 */
public class SearchResultProductView extends BaseView implements IRecycleData {

    /**
     * The cast ties this view to DynamicSearchResultActivity; any other context throws
     * ClassCastException here.
     */
    public SearchResultProductView(Context context) {
        super(context);
        baseActivity = (DynamicSearchResultActivity) context;
    }

    CustRecyclerView recycleView;
    DefaultHaoWuRecycleAdapter2 recycleAdapter;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    DynamicSearchResultActivity baseActivity;
    SmartRecycleLoadMoreView recycleLoadMoreView;
    private SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(baseActivity).inflate(R.layout.dynamic_search_result_haowu_view, this);

        recycleView = (CustRecyclerView) this.findViewById(R.id.recycleView);
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);

        recycleView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recycleAdapter = new DefaultHaoWuRecycleAdapter2(recycleView, baseActivity, dataList);



        recycleLoadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, recycleView, recycleAdapter, dataList);
        recycleLoadMoreView.init(refreshLayout);

    }

    @Override
    public List getRecycleData(int pageIndex) {

            try {
                Map param = new HashMap();
                param.put("row", SysConstant.PAGE_LIMIT);
                // The addition happens before the concatenation, so pageIndex 2 is sent as page
                // "3"; the server counts pages from one.
                param.put("page", pageIndex + 1 + "");
                param.put("name", baseActivity.txtSearch.getText().toString());
                ActionResult ret = HttpUtil.doPost("product/selectProductByName.html", param);

                // The total is taken only from the first page's response, so later pages never
                // change the count given to the load-more helper.
                if (pageIndex == 0) {
                    recycleLoadMoreView.setDataCount(ret.getTotal());
                }
                return ret.getResultList();
            } catch (Exception e) {
                // Any failure, including a null response, yields an empty page instead of an
                // exception.
                e.printStackTrace();
                return new ArrayList();
            }



    }
}
