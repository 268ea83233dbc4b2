/*
 * Lists visitor records fetched page by page from Visitor/whoIHaveSeen in a CustListView with
 * pull-to-refresh and load-more. getData parses each page from a JSON string under "visitor" and
 * marks the first row of each calendar day with a tipText date. The SimpleAdapter's getView then
 * draws that date as a section header above the row. The adapter, SmartLoadMoreView and getData
 * all share dataList, which the load-more helper fills. Tapping a row opens that user's page.
 */
package com.dorvofen.app.hapu.activity.user.visitor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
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

/**
 * 我看过谁
 */
public class VisitorMineToView extends BaseView {
    SimpleAdapter adapter;
    CustListView listView;
    AsyncLoader loader, loaderHead;
    SmartLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList();

    private SmartRefreshLayout refreshLayout;
    BaseActivity baseActivity;

    public VisitorMineToView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.user_visitor_to_mine, this);
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);
        listView = (CustListView) findViewById(R.id.listView);

        //初始化智能下拉刷新控件
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        //设置刷新监听事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadMoreView is assigned later in onCreate, before init receives the refresh
                // layout, so it is set when a refresh first fires.
                loadMoreView.reload();
            }
        });

        // Empty from/to arrays mean SimpleAdapter binds no fields itself; super.getView only
        // inflates or reuses the row layout and every field is filled by hand below.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.user_visitor_to_mine_list_render,
                new String[]{}, new int[]{}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Map map = dataList.get(position);

                //tip
                view.findViewById(R.id.contentTip).setVisibility(View.GONE);
                if (ToolUtil.stringNotNull((String) map.get("tipText"))) {
                    setTextView(R.id.txtTip, (String) map.get("tipText"), view);
                    view.findViewById(R.id.contentTip).setVisibility(View.VISIBLE);
                }

                //头像
                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                loaderHead.displayImage((String) map.get("headPortrait"), imgHead);


                //昵称
                setTextView(R.id.txtNickName, (String) map.get("nickName"), view);

                //sex
                if (map.get("sex") != null && ((String) map.get("sex")).equals("2")) {
                    view.findViewById(R.id.contentSexWomen).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.contentSexMan).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.contentSexWomen).setVisibility(View.GONE);
                    view.findViewById(R.id.contentSexMan).setVisibility(View.VISIBLE);
                }

                //城市
                view.findViewById(R.id.contentArea).setVisibility(View.GONE);
                if (ToolUtil.stringNotNull((String) map.get("city"))) {
                    view.findViewById(R.id.contentArea).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtCityName, (String) map.get("city"), view);
                }

                //创建时间
                String createTime = ToolUtil.convertTime((String) map.get("visitTime"), "yyyy-MM-dd HH:mm:ss", "HH:mm");
                setTextView(R.id.txtCreateTime, createTime, view);

                //事件
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(getContext(), (String) map.get("userNo"));
                    }
                });
                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, (BaseActivity) baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_03_diqiu, "还没有看过的人").createView());
        loadMoreView.init(refreshLayout);

    }

    @Override
    public List getData(int page) {
        try {
            // tipTime starts empty on every call, so the first row of every page gets a header,
            // even when it continues the previous page's day.
            String tipTime = "";
            Map map = new HashMap();
            map.put("row", SysConstant.PAGE_LIMIT);
            // page is zero-based here and one-based on the server, so page 0 sends "1".
            map.put("page", page + 1 + "");
            ActionResult result = HttpUtil.doPost("Visitor/whoIHaveSeen.html", map);
            if (page == 0) {
                // Only the first page passes the server total to the load-more helper.
                loadMoreView.setDataCount(result.getTotal());
            }


            //转换源列表
            List<Map<String, String>> resultList = ToolUtil.jsonToList((String) result.getMapList().get("visitor"));
            result.setResultList(resultList);

            //分组
            resultList = result.getResultList();

            for (int i = 0; i < resultList.size(); i++) {
                Map itemMap = resultList.get(i);

                String visitTime = ToolUtil.convertTime((String) itemMap.get("visitTime"), "yyyy-MM-dd HH:mm:ss", "MM-dd");
                // Grouping compares each row only with the previous one, so it relies on rows
                // arriving sorted by visit time; days D1, D1, D2 give tipText D1, none, D2.
                if (!tipTime.equals(visitTime)) {
                    tipTime = visitTime;

                    itemMap.put("tipText", tipTime);
                }
            }


            return resultList;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any failure in the request, parsing or grouping is printed and the caller receives an
        // empty list.
        return new ArrayList();
    }
}
