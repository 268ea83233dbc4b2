/*
 * A pager page that lists entries with load-more and pull-to-refresh. onCreate inflates the
 * layout, wires pull-to-refresh to loadMoreView.reload, and builds a SimpleAdapter over dataList
 * that binds "userNickName" into txtNickName. The adapter makes every row open
 * WalletAccountInfoActivity. It then hands the list view, adapter and the same dataList instance
 * to SmartLoadMoreView. getData, the BaseView override, returns a fixed list of twelve maps
 * whatever page is asked for.
 */
package com.dorvofen.app.hapu.activity.wallet.account;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustListView;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WalletAccountListPagerView extends BaseView {

    BaseActivity baseActivity;
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    public WalletAccountListPagerView(Context context) {
        super(context);
        // The context must be a BaseActivity; any other Context makes this cast throw.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.wallet_account_list_pager_view, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadMoreView is assigned later in onCreate; this listener runs only on a user
                // pull, after onCreate has finished.
                loadMoreView.reload();
            }
        });
        // The adapter reads dataList live, so entries added to that list show up on the next
        // notify. Only the "userNickName" key is bound.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.wallet_account_list_pager_view_render,
                new String[]{"userNickName"},
                new int[]{R.id.txtNickName}
        ) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Map<String, String> map = dataList.get(position);
                // A new listener is attached each time a row view is produced or recycled,
                // replacing the previous one.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WalletAccountInfoActivity.class);
                        startActivity(intent);
                    }
                });
                return view;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * curr_page is not read: every call returns the same twelve maps, with "images" or "type"
     * keys, and sets loadMoreView's data count to 9999. Any exception returns an empty list.
     */
    @Override
    public List getData(int curr_page) {
        try {
            List<Map<String, String>> list = new ArrayList<>();
            // 添加数据
            list.add(ToolUtil.createMap("images", "1"));
            list.add(ToolUtil.createMap("images", "1,2"));
            list.add(ToolUtil.createMap("type", "video_short"));
            list.add(ToolUtil.createMap("images", "1,2,3"));
            list.add(ToolUtil.createMap("images", "1,2,3,4"));
            list.add(ToolUtil.createMap("type", "video_long"));
            list.add(ToolUtil.createMap("images", "1,2,3,4,5"));
            list.add(ToolUtil.createMap("images", "1,2,3,4,5,6"));
            list.add(ToolUtil.createMap("type", "video_short"));
            list.add(ToolUtil.createMap("images", "1,2,3,4,5,6,7"));
            list.add(ToolUtil.createMap("images", "1,2,3,4,5,6,7,8"));
            list.add(ToolUtil.createMap("images", "1,2,3,4,5,6,7,8,9"));

            loadMoreView.setDataCount(9999);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
