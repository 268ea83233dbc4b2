/*
 * Shows a paged list of the records returned by posting to social/getMyJoinSocial.html, using the
 * same row layout as the created-list view but without a status badge. onCreate inflates the
 * layout and wires the refresh layout and two image loaders. It builds a SimpleAdapter that fills
 * each row from a map, then passes this view, the list, the adapter and the shared dataList to a
 * SmartLoadMoreView. getData(index) requests page index+1 and reports the total to loadMoreView
 * only for the first page, so onCreate must run first.
 */
package com.dorvofen.app.hapu.activity.qq.myqq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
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

public class MyQQJoinView extends BaseView {

    SimpleAdapter adapter;
    CustListView listView;
    /**
     * The same list instance feeds the adapter, getView lookups and loadMoreView; replacing it
     * would desync them.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SmartLoadMoreView loadMoreView;
    AsyncLoader loader;
    AsyncLoader loaderHead;
    private SmartRefreshLayout refreshLayout;
    BaseActivity baseActivity;

    public MyQQJoinView(Context context) {
        super(context);
        // Requires a BaseActivity context; any other Context fails this cast.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated into this view so the lookups by id below resolve; the order matters.
        LayoutInflater.from(getContext()).inflate(R.layout.my_qq_join_list, this);
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);


        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh is forwarded to loadMoreView, which is set later in onCreate but before
                // any refresh can fire.
                loadMoreView.reload();
            }
        });
        // Only socialTitle is mapped automatically; the remaining fields are bound by hand below.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.my_qq_join_list_render, new String[]{"socialTitle"}, new int[]{R.id.txtQQName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The returned row may be recycled, hence each section below hides its parts
                // before showing them for this item.
                View view = super.getView(position, convertView, parent);
                final Map<String, String> item = dataList.get(position);

                ImageView img = (ImageView) view.findViewById(R.id.imgHead);
                loader.displayImage(item.get("socialIco"), img);

                // Counts are shown with fixed text suffixes appended to the raw string values.
                setTextView(R.id.txtUserCount, item.get("totalUser") + "人", view);
                setTextView(R.id.txtContentCount, item.get("totalPublish") + "篇内容", view);

                List<String> pictureList = ToolUtil.jsonToArray(item.get("picture"));
                LinearLayout contentImage = (LinearLayout) view.findViewById(R.id.contentImage);
                // The strip stays GONE unless the JSON in picture yields at least one entry.
                contentImage.setVisibility(View.GONE);
                if (pictureList != null && pictureList.size() > 0) {
                    contentImage.setVisibility(View.VISIBLE);
                    // Every slot starts INVISIBLE to keep its width, then one is shown per
                    // picture. Extra pictures beyond the last slot make getChildAt return null,
                    // and the resulting exception ends the loop.
                    for (int i = 0; i < contentImage.getChildCount(); i++) {
                        contentImage.getChildAt(i).setVisibility(View.INVISIBLE);
                    }
                    for (int i = 0; i < pictureList.size(); i++) {
                        try {
                            ImageView imgObj = (ImageView) contentImage.getChildAt(i);
                            imgObj.setVisibility(View.VISIBLE);
                            loader.displayImage(pictureList.get(i), imgObj);
                        } catch (Exception ex) {
                            break;
                        }
                    }
                }

                LinearLayout contentUserList = (LinearLayout) view.findViewById(R.id.contentUserList);
                contentUserList.setVisibility(View.GONE);
                // Avatar slots are fixed in the layout; users beyond the last slot are not shown.
                for (int i = 0; i < contentUserList.getChildCount(); i++) {
                    contentUserList.getChildAt(i).setVisibility(View.GONE);
                }
                List<Map<String, String>> userList = ToolUtil.jsonToList(item.get("userList"));
                if (userList != null && userList.size() > 0) {
                    contentUserList.setVisibility(View.VISIBLE);
                    // Stops at whichever is smaller: 2 users with 5 slots shows slots 0 and 1, and
                    // the rest stay GONE from the reset above.
                    for (int i = 0; i < userList.size() && i < contentUserList.getChildCount(); i++) {
                        ImageView imgObj = (ImageView) contentUserList.getChildAt(i);
                        imgObj.setVisibility(View.VISIBLE);
                        loaderHead.displayImage(userList.get(i).get("headPortrait"), imgObj);
                    }
                }

                // Opens the detail screen with the map of this row, captured as a final local per
                // bind.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QQInfoActivity.start(getContext(), item);
                    }
                });


                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        View noDataView = new NoDataViewManager(getContext(), R.drawable.icon_no_data_03_diqiu, "暂无加入的圈圈信息").createView();
        TextView btnButton = (TextView) noDataView.findViewById(R.id.btnButton);
        btnButton.setVisibility(VISIBLE);
        btnButton.setText("浏览圈子");
        btnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty-state button only shows a toast here and opens no screen.
                showToast("暂无界面");
            }
        });
        loadMoreView.setNoDataView(noDataView);
        // init receives the refresh layout after the no-data view is attached.
        loadMoreView.init(refreshLayout);

    }

    @Override
    public List getData(int index) {
        try {
            Map<String, String> param = new HashMap<>();
            param.put("row", SysConstant.PAGE_LIMIT);
            param.put("page", (index + 1) + "");
            ActionResult ar = HttpUtil.doPost("social/getMyJoinSocial.html", param);
            if (index == 0) {
                loadMoreView.setDataCount(ar.getTotal());
            }
            return ar.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
