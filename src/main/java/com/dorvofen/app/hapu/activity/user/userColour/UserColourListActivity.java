/*
 * Shows the signed-in user's colour records as a pull-to-refresh, paged list, with a header that
 * displays a total. SmartLoadMoreView drives paging: it calls getData with a zero-based page,
 * fills dataList, and calls notifyDataSet when a load finishes. The adapter's getView draws each
 * row from that shared dataList. The first page also supplies the total row count for the loader
 * and the "sum" value, which notifyDataSet then writes into the header.
 */
package com.dorvofen.app.hapu.activity.user.userColour;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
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

import qiu.niorgai.StatusBarCompat;

public class UserColourListActivity extends BaseActivity {
    CustListView listView;
    AsyncLoader loader;
    AsyncLoader loaderHead;
    View headView;
    public SmartLoadMoreView loadMoreView;
    public SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList();
    UserInfo user;
    /**
     * Starts empty and is filled only from the "sum" entry of the first-page response, so the
     * header shows nothing until that page has loaded.
     */
    String sum = "";
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_colour_list);
        // Captured once here, so every row's avatar is the current user's head portrait rather
        // than anything taken from the row data.
        user = getCurrentUserInfo();
        StatusBarCompat.translucentStatusBar(this, true);
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);
        listView = (CustListView) findViewById(R.id.listView);
        headView = getLayoutInflater().inflate(R.layout.user_colour_list_head_view, null);
        listView.addHeaderView(headView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });
        // The from/to arrays are empty, so super.getView only inflates or recycles the row layout;
        // all binding is done by hand below from dataList.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.user_colour_list_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View itemView = super.getView(position, convertView, parent);
                Map<String, String> map = dataList.get(position);
                TextView txtCapacity = (TextView) itemView.findViewById(R.id.txtCapacity);
                final View viewColor = itemView.findViewById(R.id.viewColor);
                txtCapacity.setText("+1");
                try {
                    // The stored value carries no leading hash, so "FF8800" becomes "#FF8800". A
                    // missing or malformed value makes parseColor throw, and the empty catch then
                    // leaves the layout's default colours on this row.
                    txtCapacity.setTextColor(Color.parseColor("#" + map.get("colorValue")));
                    viewColor.setBackgroundColor(Color.parseColor("#" + map.get("colorValue")));
                } catch (Exception e) {
                }
                ImageView imgHead = (ImageView) itemView.findViewById(R.id.imgHead);
                loaderHead.displayImage(user.getHeadPortrait(), imgHead);
                setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(map.get("crtime")), itemView);
                return itemView;
            }
        };

        // The loader shares dataList and adapter with this activity, which is why getView can
        // index dataList directly; the refresh listener above calls its reload.
        loadMoreView = new SmartLoadMoreView(baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02_gray_bg, "还没有颜值记录").createView());
        loadMoreView.init(refreshLayout);
    }

    /**
     * 加载完成处理事件
     */
    @Override
    public void notifyDataSet() {
        // Runs after the base handling so the header total is written once the loaded page is in
        // place.
        super.notifyDataSet();
        setTextView(R.id.txtSum, sum);
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("row", SysConstant.PAGE_LIMIT);
            // The loader counts pages from zero and the server from one, so loader page 0 is sent
            // as "1".
            map.put("page", "" + (page + 1));
            map.put("userNo", getCurrentUserId());
            ActionResult result = HttpUtil.doPost("UserLog/queryUserLogByUserNo.html", map);
            // The total count and the sum are read only with the first page, so later pages cannot
            // overwrite them.
            if (page == 0) {
                sum = (String) result.getMapList().get("sum");
                loadMoreView.setDataCount(result.getTotal());
            }
            for (Map<String, String> map1 : result.getResultList()) {
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


}
