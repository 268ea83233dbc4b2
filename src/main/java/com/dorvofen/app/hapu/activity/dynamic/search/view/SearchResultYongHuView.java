/*
 * Lists users whose nickname matches the search text, with follow and unfollow buttons on each
 * row. onCreate wires pull-to-refresh, AsyncLoaders for images, and a SimpleAdapter whose getView
 * sets every field itself. It also builds a SmartLoadMoreView that shares dataList with the
 * adapter. getData loads a page from the nickname endpoint. Either follow button calls guanzhu,
 * which chooses follow or unfollow from the row's hasFollowed flag, posts to the server and, on
 * success, updates that same map and redraws. Tapping a row opens UserPageActivity for its userNo.
 */
package com.dorvofen.app.hapu.activity.dynamic.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.dynamic.search.DynamicSearchResultActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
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

/**
 * description：用户
 */
public class SearchResultYongHuView extends BaseView {

    CustListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    DynamicSearchResultActivity baseActivity;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;


    public SearchResultYongHuView(Context context) {
        super(context);
        // Stores the hosting activity, whose txtSearch provides the query; the cast fails for any
        // other context type.
        baseActivity = (DynamicSearchResultActivity) context;
    }

    public SearchResultYongHuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultYongHuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(baseActivity).inflate(R.layout.dynamic_search_result_qq_view, this);
        listView = (CustListView) this.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);
        // reload is looked up only when the user pulls, after onCreate has assigned loadMoreView
        // below.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);


        // The empty from/to arrays mean super.getView only inflates or reuses the row layout; this
        // override sets every field.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.dynamic_search_result_yonghu_list_render, new String[]{}, new int[]{}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = super.getView(position, convertView, parent);

                final Map data = dataList.get(position);

                setTextView(R.id.txtNickName, (String) data.get("nickName"), convertView);

                setTextView(R.id.txtFansNum, (String) data.get("fansNum") + "  粉丝", convertView);


                ImageView imgHead = (ImageView) convertView.findViewById(R.id.imgHead);

                loaderUserHead.displayImage((String) data.get("headPortrait"), imgHead);

                // Rows are recycled, so both buttons are hidden and the label is reset to 已关注
                // first; otherwise a reused row could keep the previous user's button or its 相互关注
                // text.
                convertView.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                convertView.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
                setTextView(R.id.btnGuanZhuYes, "已关注", convertView);

                // hasFollowed "1" shows the followed button, and eachOtherFollow "1" relabels it
                // 相互关注; a missing or other value shows the follow button. The null checks keep a
                // missing key from throwing on equals and send it to the else branch.
                if (data.get("hasFollowed") != null && ((String) data.get("hasFollowed")).equals("1")) {
                    convertView.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                    if (data.get("eachOtherFollow") != null && ((String) data.get("eachOtherFollow")).equals("1")) {
                        setTextView(R.id.btnGuanZhuYes, "相互关注", convertView);
                    }
                } else {
                    convertView.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }

                // Both buttons call guanzhu, which reads hasFollowed itself, so the same handler
                // follows or unfollows depending on the row's current state.
                convertView.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);
                    }
                });
                convertView.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);
                    }
                });

                // Tapping the row opens that user's page by userNo.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(baseActivity, (String) data.get("userNo"));
                    }
                });

                return convertView;
            }
        };


        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "未找到相关用户信息").createView());
        loadMoreView.init(refreshLayout);

    }


    @Override
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    /**
     * Switches the follow state of one user: hasFollowed "1" posts to delFollow, and any other
     * value posts to addFollow, both with followUserNo set to the row's userNo. The result comes
     * back through the listener. On success the shared map's hasFollowed is flipped and
     * notifyDataSetChanged redraws the rows so the buttons swap. On failure the server's message
     * is toasted and nothing changes.
     */
    private void guanzhu(final Map<String, String> data) {

        if (data.get("hasFollowed") != null && ((String) data.get("hasFollowed")).equals("1")) {
            //取消关注
            Map param = new HashMap();
            param.put("followUserNo", data.get("userNo"));
            HttpUtil.doPost("userFollow/delFollow.html", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult ret) {

                    if (ret.isSuccess()) {
                        showToast("已取消关注");
                        // This changes the same map that dataList holds, so the redraw shows the
                        // new state without a reload.
                        data.put("hasFollowed", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(ret.getMessage());
                    }
                }
            });
        } else {
            //关注
            Map param = new HashMap();
            param.put("followUserNo", data.get("userNo"));
            HttpUtil.doPost("userFollow/addFollow.html", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult ret) {

                    if (ret.isSuccess()) {
                        showToast("关注成功");
                        data.put("hasFollowed", "1");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(ret.getMessage());
                    }
                }
            });
        }
    }
    @Override
    public List getData(int pageIndex) {
        try {
            Map param = new HashMap();
            param.put("row", SysConstant.PAGE_LIMIT);
            param.put("page", pageIndex + 1 + "");
            param.put("nickName", baseActivity.txtSearch.getText().toString());
            ActionResult ret = HttpUtil.doPost("user/getUserInfoByNickName.html", param);
            // The zero-based pageIndex becomes the server's one-based page (0 becomes "1"); only
            // the first page's total is passed to loadMoreView.
            if (pageIndex == 0) {
                loadMoreView.setDataCount(ret.getTotal());
            }
            return ret.getResultList();
        } catch (Exception e) {
            // Any failure, such as a null response, returns an empty page instead of an exception.
            e.printStackTrace();
            return new ArrayList();
        }
    }

}
