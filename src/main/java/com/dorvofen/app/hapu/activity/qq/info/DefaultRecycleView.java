/*
 * Hosts a list with a header view above the rows, paged through SmartLoadMoreView with this view
 * as the data source. onCreate inflates the layout, adds the header, disables pull-down on the
 * refresh layout, and binds a SimpleAdapter that maps userNickName to txtNickName. getData builds
 * each page locally, without any request.
 */
package com.dorvofen.app.hapu.activity.qq.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.pub.IData;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CoordListView;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultRecycleView extends BaseView implements IData {
    SimpleAdapter adapter;
    CoordListView listView;
    View headView;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    List<Map<String, String>> dataList = new ArrayList<>();
    BaseActivity baseActivity;

    public DefaultRecycleView(Context context) {
        super(context);
        // The context must be a BaseActivity, or the cast throws; the load-more helper receives
        // it.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(this.getContext()).inflate(R.layout.user_page_default_view, this);
        listView = findViewById(R.id.listView);
        headView = LayoutInflater.from(this.getContext()).inflate(R.layout.app_guanzhu_list_head_view, null);
        listView.addHeaderView(headView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Refresh is disabled and a dragged header is closed at once, so the pull-down gesture has
        // no effect.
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
                // A refresh triggers a reload through the helper.
                loadMoreView.reload();
            }
        });
        // Each row map's userNickName goes into txtNickName; the getView override returns the
        // default view unchanged.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.app_guanzhu_list_render,
                new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        // The helper gets this view as its data source and the same dataList object that the
        // adapter shows.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public List getData(int page) {
        try {
            List<Map<String, String>> list = new ArrayList<>();
            // Each call returns ten empty maps whatever the page, and reports 9999 to the helper
            // as the total.
            for (int i = 0; i < 10; i++) {
                list.add(new HashMap());
            }
            loadMoreView.setDataCount(9999);
            return list;
        } catch (Exception ex) {
            // An exception yields an empty page instead of propagating.
            ex.printStackTrace();
        }
        return new ArrayList();
    }
}
