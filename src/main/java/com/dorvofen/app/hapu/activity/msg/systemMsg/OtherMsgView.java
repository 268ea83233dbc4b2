/*
 * Lists announcement-style notices for the current user with paging and pull-to-refresh, using the
 * same layouts as the all-message list. onCreate wires the list view, a SimpleAdapter over
 * dataList and a SmartLoadMoreView together; pull-to-refresh calls loadMoreView.reload. getData
 * posts a JSON body to MessageAnnounce/queryPage.html. Every row is drawn in the "other" section
 * with title, content and time.
 */
package com.dorvofen.app.hapu.activity.msg.systemMsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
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

public class OtherMsgView extends BaseView {

    CustListView listView;
    SmartLoadMoreView loadMoreView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    BaseActivity baseActivity;

    public OtherMsgView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.msg_system_msg_all_list, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        // Empty from and to arrays mean super.getView only inflates or reuses the row view and
        // binds nothing. All text is set by hand below.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.msg_system_msg_all_list_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                final Map<String, String> msg = dataList.get(position);
                // Only these three sections are reset here. Each row then shows contentOther.
                LinearLayout otherLayout = (LinearLayout) v.findViewById(R.id.contentOther);
                LinearLayout dynamicLayout = (LinearLayout) v.findViewById(R.id.contentDynamic);
                LinearLayout orderLayout = (LinearLayout) v.findViewById(R.id.contentOrder);
                otherLayout.setVisibility(View.GONE);
                dynamicLayout.setVisibility(View.GONE);
                orderLayout.setVisibility(View.GONE);

                otherLayout.setVisibility(View.VISIBLE);
                setTextView(R.id.txtTitle, msg.get("title"), v);
                setTextView(R.id.txtOtherContent, msg.get("content"), v);
                setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(msg.get("crtime")), v);
                // Each row gets a listener that does nothing, which replaces any listener left on
                // a reused view.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                return v;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_03_diqiu, "暂无其他消息通知").createView());
        loadMoreView.init(refreshLayout);
    }

    /**
     * Same paging as the all-message list: page 0 is sent as "1", and the total is stored only for
     * the first page. The keys differ: "limit" and "userId", with no kind filter.
     */
    @Override
    public List getData(int page) {
        try {
            Map map = new HashMap();
            map.put("limit", SysConstant.PAGE_LIMIT);
            map.put("page", page + 1 + "");
            map.put("userId", getCurrentUserId());
            // The parameters are sent as a single JSON string from mapToJson, not as the map
            // itself. Any exception is printed and an empty list is returned.
            ActionResult r = HttpUtil.doPost("MessageAnnounce/queryPage.html", ToolUtil.mapToJson(map));
            if (page == 0) {
                loadMoreView.setDataCount(r.getTotal());
            }
            return r.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
