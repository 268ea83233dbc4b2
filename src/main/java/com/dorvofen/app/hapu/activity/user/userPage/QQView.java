/*
 * Lists, page by page, the entries that userPublish/querySocials.html returns for the user set
 * through setUserId. Each row shows an icon, a title and two counts, and tapping a row opens
 * QQInfoActivity with that row's map. onCreate builds the layout, the adapter over dataList and a
 * SmartLoadMoreView that receives the same list object. getData fetches each page from the server
 * and, on the first page only, reports the total to the load-more view. setUserId must run before
 * loading starts, because getData sends userId as userNo.
 */
package com.dorvofen.app.hapu.activity.user.userPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CoordListView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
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

public class QQView extends BaseView {

    /**
     * Row maps shared by reference: the adapter and loadMoreView both receive this same list
     * object in onCreate.
     */
    List<Map<String, String>> dataList = new ArrayList<>();

    CoordListView listView;
    SimpleAdapter adapter;
    AsyncLoader loader;
    SmartLoadMoreView loadMoreView;
    SmartRefreshLayout refreshLayout;
    String userId;
    BaseActivity baseActivity;
    public QQView(Context context) {
        super(context);
        // The cast requires the view to be created with a BaseActivity context; any other Context
        // throws ClassCastException here.
        this.baseActivity = (BaseActivity)context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01,false);
        LayoutInflater.from(getContext()).inflate(R.layout.user_page_qq_view, this);
        listView = (CoordListView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down refresh is turned off, and the listener below closes the header as soon as a
        // drag moves it, so the header cannot be pulled open; any refresh event the layout still
        // raises goes to loadMoreView.reload().
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                if(isDragging)refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });



        // With empty from/to arrays, SimpleAdapter binds no fields itself, so getView fills every
        // widget from the row map by hand.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.dynamic_search_result_qq_listview_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                // super.getView inflates or reuses the row view; because rows are recycled, the
                // image, texts and click listener are set again on every call so they match the
                // current position.
                view = super.getView(position, view, viewGroup);
                final Map<String, String> map = dataList.get(position);

                ImageView imgHead = view.findViewById(R.id.imgHead);
                loader.displayImage(map.get("socialIco"), imgHead);

                setTextView(R.id.txtQQName, map.get("socialTitle"), view);
                // Counts come from the row map as strings and are shown with fixed suffix text
                // appended.
                setTextView(R.id.txtUserCount, map.get("totalUser") + "人加入", view);
                setTextView(R.id.txtContentCount, map.get("totalPublish") + "篇内容", view);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click listener captures this position's map, so the detail screen
                        // receives the row that is currently drawn.
                        QQInfoActivity.start(getContext(), map);
                    }
                });
                return view;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂未圈圈信息").createView());
        loadMoreView.init(refreshLayout);
    }

    /**
     * page is zero-based here: the server's page parameter is page + 1, so page 0 requests "1" and
     * page 2 requests "3". Only the first page sets the total count on loadMoreView. Any exception
     * is printed and an empty list is returned instead.
     */
    @Override
    public List getData(int page) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("row", SysConstant.PAGE_LIMIT);
            map.put("page", (page + 1) + "");
            map.put("userNo", userId);
            ActionResult result = HttpUtil.doPost("userPublish/querySocials.html", map);
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }

    /**
     * Returns this so it can be chained after the constructor; the stored id is what getData sends
     * as userNo.
     */
    public QQView setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
