/*
 * Lists follow notices for the current user, paged and with pull-to-refresh, showing the
 * follower's avatar, nickname, notice time and a follow-back toggle. getData fetches notices of
 * kind "3" from messageNotice/queryList. Each notice carries its follower as a JSON string in
 * userFollowDTO, and getData copies that follower's userNo and hasFollowed onto the notice map so
 * the row click and guanzhu can read them directly. guanzhu posts a follow or unfollow request
 * and, on success, edits the notice map and redraws through adapter. SmartLoadMoreView receives
 * the adapter, dataList and the empty-state view.
 */
package com.dorvofen.app.hapu.activity.msg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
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

public class MsgNewFansListActivity extends BaseActivity {
    /**
     * Notice maps shown by the adapter and shared with SmartLoadMoreView; guanzhu edits these maps
     * in place.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    CustListView   listView;
    private  SmartRefreshLayout refreshLayout;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    AsyncLoader loaderHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_new_fans_list);
        // Avatars load with default_image_01 as their placeholder.
        loaderHead = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        listView= findViewById(R.id.listView);
        refreshLayout=  findViewById(R.id.refreshLayout);
        // Pull-to-refresh restarts paging. loadMoreView is assigned further down and is read only
        // once the gesture fires.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        // With empty from/to arrays, SimpleAdapter only inflates or reuses
        // msg_new_fans_list_render, and getView sets each field.
        adapter = new SimpleAdapter(this, dataList, R.layout.msg_new_fans_list_render, new String[]{}, new int[]{}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final Map data = dataList.get(position);
                ImageView img = (ImageView) row.findViewById(R.id.imgHead);
                // The avatar and nickname come from the nested userFollowDTO JSON, which is parsed
                // again on every bind. userNo and hasFollowed were already copied up by getData.
                Map<String, String> userFollowDTO = ToolUtil.jsonToMap((String) data.get("userFollowDTO"));
                loaderHead.displayImage(userFollowDTO.get("headPortrait"), img);
                setTextView(R.id.txtCreateTime, ToolUtil.timeToStr((String) data.get("crtime")), row);
                setTextView(R.id.txtNickName, userFollowDTO.get("nickName"), row);
                // Both buttons are reset for a recycled row and the followed label is set. Then
                // btnGuanZhuYes is shown for hasFollowed "1", and btnGuanZhuNo otherwise,
                // including when getData could not copy the flag.
                row.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                row.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
                setTextView(R.id.btnGuanZhuYes, "已关注", row);
                if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {
                    row.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                } else {
                    row.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }
                // Both buttons call guanzhu, which picks follow or unfollow from hasFollowed at
                // tap time.
                row.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);
                    }
                });
                row.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);
                    }
                });


                // The whole row, not a sub-view, opens the follower's page, using the userNo
                // copied in getData.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(getContext(),(String)data.get("userNo"));
                    }
                });
                return row;
            }
        };

        // Built after the adapter because it takes the adapter and dataList. It then gets the
        // empty-state view and is attached to refreshLayout.
        loadMoreView=new SmartLoadMoreView(this,listView,adapter,dataList);
        NoDataViewManager noDataViewManager=new NoDataViewManager(this,R.drawable.icon_no_data_03_diqiu, "还没有收到任何人的关注呢");

        loadMoreView.setNoDataView( noDataViewManager.createView());
        loadMoreView.init(refreshLayout);

    }


    /**
     * Follows or unfollows the notice's follower. hasFollowed "1" sends delFollow; any other
     * value, including null, sends addFollow, keyed by the copied userNo. Only a success reply
     * flips hasFollowed and redraws through the adapter field. A failure shows the server message
     * and leaves the row unchanged.
     */
    private void guanzhu(final Map<String, String> data) {
        if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {
            Map params = new HashMap();
            params.put("followUserNo", data.get("userNo"));
            HttpUtil.doPost("userFollow/delFollow.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("已取消关注");
                        data.put("hasFollowed", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });

        } else {
            Map params = new HashMap();
            params.put("followUserNo", data.get("userNo"));
            HttpUtil.doPost("userFollow/addFollow.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("关注成功");
                        data.put("hasFollowed", "1");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Fetches one page of notices for the current user, with SysConstant.PAGE_LIMIT as the row
     * count. pageNum starts at 0 and the server's page at 1, so pageNum 1 requests page "2".
     */
    @Override
    public List getData(int pageNum) {
        try {
            Map params = new HashMap();
            params.put("row", SysConstant.PAGE_LIMIT);
            params.put("page", "" + (pageNum + 1));
            params.put("kind", "3");
            params.put("userNo", getCurrentUserId());

            ActionResult actionResult = HttpUtil.doPost("messageNotice/queryList.html",
                    params);
            // Only the first page's reply sets the total on loadMoreView.
            if (pageNum == 0) {
                loadMoreView.setDataCount(actionResult.getTotal());

            }
            List<Map<String, String>> resultList = actionResult.getResultList();
            // copy the follower's user number and follow state up to the notice item
            for (Map item : resultList) {
                Map<String, String> msgData = ToolUtil.jsonToMap((String) item.get("userFollowDTO"));
                // A failure while copying one item's fields is ignored. That notice stays in the
                // list without userNo or hasFollowed and renders as not followed.
                try {
                    item.put("userNo", msgData.get("userNo"));
                    item.put("hasFollowed", msgData.get("hasFollowed"));
                } catch (Exception e) {
                }
            }
            return resultList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }


}
