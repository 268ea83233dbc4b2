/*
 * Lists the users the current user has blacklisted, page by page, and lets each one be removed.
 * SmartLoadMoreView receives the adapter and the shared dataList, and getData supplies each page's
 * rows. Pull-to-refresh is passed on to loadMoreView.reload. Each row's button asks for
 * confirmation and then posts the removal. On success the row is dropped from dataList locally
 * instead of the list being reloaded.
 */
package com.dorvofen.app.hapu.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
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

public class BlackUserListActivity extends BaseActivity {


    CustListView listView;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    /**
     * The adapter and loadMoreView both read and change this same list, so it must not be replaced
     * with a new instance.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null, loaderImage = null;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_black_user_list);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The activity never fetches on refresh itself; the refresh is handled entirely by
                // loadMoreView, which is tied to this layout in init.
                loadMoreView.reload();
            }
        });

        // Avatars use the user head placeholder, and images other than avatars use the general
        // default image.
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        // The from and to arrays are empty, so SimpleAdapter only inflates the row layout. getView
        // sets the avatar, the nickname and the unblock button itself.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.setting_black_user_list_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                ImageView imgHead = view.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("headPortrait"), imgHead);

                setTextView(R.id.txtNickName, map.get("nickName"), view);
                view.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog("确定要解除黑名单？", new onDialogClick() {
                            @Override
                            public void onClick() {
                                Map<String, String> param = new HashMap<String, String>();
                                // The server identifies the entry by the blocked user's userNo,
                                // which is sent as blacklistUserNo.
                                param.put("blacklistUserNo", map.get("userNo"));
                                HttpUtil.doPost("userBlacklist/delBlacklist.html", param, new OnHttpResultListener() {
                                    @Override
                                    public void onResult(ActionResult result) {
                                        if (result.isSuccess()) {
                                            // On success the row is removed locally and the list
                                            // is redrawn without a new request. position is the
                                            // index captured when this row view was last bound.
                                            dataList.remove(position);
                                            adapter.notifyDataSetChanged();
                                            showToast("解除黑名单成功");
                                        } else {
                                            showToast(result.getMessage());
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                return view;
            }
        };
        // This must be created after the adapter and dataList exist. The no-data view is set
        // before init ties paging to the refresh layout.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "未找到相关用户信息").createView());
        loadMoreView.init(refreshLayout);
    }

    /**
     * Converts the zero-based page to the server's one-based page parameter, so page 0 requests
     * page 1 with SysConstant.PAGE_LIMIT rows. Only the first page reports the total count to
     * loadMoreView. Any exception returns an empty list instead of propagating.
     */
    @Override
    public List getData(int page) {
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("row", SysConstant.PAGE_LIMIT);
            param.put("page", (page + 1) + "");
            ActionResult actionResult = HttpUtil.doPost("userBlacklist/myBlacklist.html", param);
            if (page == 0) {
                loadMoreView.setDataCount(actionResult.getTotal());
            }
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }
}
