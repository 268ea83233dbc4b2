/*
 * Shows search results from the social-by-title endpoint as a list with pull-to-refresh and paged
 * loading. onCreate builds an AsyncLoader for icons, a SimpleAdapter over dataList, and a
 * SmartLoadMoreView that shares that same list and has an empty-state view. The refresh listener
 * calls that helper's reload. getData fetches one page for the activity's current search text and
 * records the total on the first page. Tapping a row opens QQInfoActivity with that row's data
 * map.
 */
package com.dorvofen.app.hapu.activity.dynamic.search.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.dynamic.search.DynamicSearchResultActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustListView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultQQView extends BaseView {
    public SearchResultQQView(Context context) {
        super(context);
        // Requires the hosting context to be DynamicSearchResultActivity, whose txtSearch supplies
        // the query in getData.
        this.baseActivity = (DynamicSearchResultActivity) context;
    }

    CustListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    DynamicSearchResultActivity baseActivity;
    SmartLoadMoreView loadMoreView;
    AsyncLoader loader;
    private SmartRefreshLayout refreshLayout;

    @Override
    public void onCreate() {
        super.onCreate();

        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        LayoutInflater.from(baseActivity).inflate(R.layout.dynamic_search_result_qq_view, this);
        listView = (CustListView) this.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);

        // The listener reads loadMoreView only when the user pulls, so it can be registered before
        // that field is assigned further down.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });

        // The from/to arrays let SimpleAdapter fill txtQQName from socialTitle; the override then
        // sets the icon, the two counts and the click handler.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.dynamic_search_result_qq_listview_render, new String[]{"socialTitle"}, new int[]{R.id.txtQQName}) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                convertView = super.getView(position, convertView, parent);

                // The row's map is captured as final so the click handler opens the item bound at
                // this position.
                final Map data = dataList.get(position);


                ImageView imgHead = (ImageView) convertView.findViewById(R.id.imgHead);


                loader.displayImage((String) data.get("socialIco"), imgHead);

                // Counts arrive as strings and get a suffix, e.g. totalUser "12" shows as 12人加入.
                setTextView(R.id.txtUserCount, (String) data.get("totalUser") + "人加入", convertView);

                setTextView(R.id.txtContentCount, (String) data.get("totalPublish") + "篇内容", convertView);

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QQInfoActivity.start(getContext(), data);
                    }
                });

                return convertView;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂无圈圈信息").createView());
        loadMoreView.init(refreshLayout);

    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map param = new HashMap();
            param.put("row", SysConstant.PAGE_LIMIT);
            param.put("page", pageIndex + 1 + "");
            param.put("socialTitle", baseActivity.txtSearch.getText().toString());
            ActionResult ret = HttpUtil.doPost("social/getSocialByTitle.html", param);

            // pageIndex 0 is sent as page "1"; only the first response's total is passed to
            // loadMoreView, and any exception returns an empty list.
            if (pageIndex == 0) {
                loadMoreView.setDataCount(ret.getTotal());
            }

            return ret.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }
}
