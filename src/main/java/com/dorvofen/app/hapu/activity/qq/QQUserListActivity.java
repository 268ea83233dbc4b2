/*
 * Shows a paged list of a group's members, with the group's own user pinned in a header row when
 * its map carries a userNo. onCreate reads that user map and the socialId from the intent and
 * builds the header. It also wires pull-to-refresh to loadMoreView.reload() and creates a
 * SimpleAdapter over dataList, the same list handed to SmartLoadMoreView. getData(page) fetches
 * each page from querySocialUserList, records the total on the first page and drops the header
 * user from the rows. guanzhu toggles follow state through the add or delete endpoint, then
 * updates the local map and redraws the header or the list.
 */
package com.dorvofen.app.hapu.activity.qq;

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

public class QQUserListActivity extends BaseActivity {
    CustListView listView;
    View headView;
    private SmartRefreshLayout refreshLayout;
    SmartLoadMoreView loadMoreView;
    SimpleAdapter adapter;
    AsyncLoader loader;
    String socialId;
    /**
     * Header user map; "hasFollow" equal to "1" means followed, and guanzhu rewrites it after a
     * successful toggle.
     */
    Map<String, String> socialUser;
    /**
     * This one list instance is given to both the adapter and loadMoreView, so rows come from the
     * same data.
     */
    List<Map<String, String>> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_user_list);
        socialUser = getIntentData();
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        socialId = getIntent().getStringExtra("socialId");
        listView = (CustListView) findViewById(R.id.listView);

        headView = getLayoutInflater().inflate(R.layout.qq_user_list_head_view, null);

        // The header row shows only when the user map has a non-empty userNo; getData uses the
        // same test before removing that user from each page.
        if (socialUser != null && ToolUtil.stringNotNull(socialUser.get("userNo"))) {
            headView.findViewById(R.id.contentSocialUser).setVisibility(View.VISIBLE);
            initHeadView();
        } else {
            headView.findViewById(R.id.contentSocialUser).setVisibility(View.GONE);
        }
        listView.addHeaderView(headView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // loadMoreView is assigned later in onCreate; this listener reads it only when the user
        // pulls, after onCreate has finished.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        // SimpleAdapter binds only userName to txtNickName; the getView override adds the avatar,
        // follow buttons and row click.
        adapter = new SimpleAdapter(this, dataList,
                R.layout.qq_user_list_render,
                new String[]{"userName"},
                new int[]{R.id.txtNickName}
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Map<String, String> item = dataList.get(position);
                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                loader.displayImage(item.get("userImg"), imgHead);

                // Both buttons are hidden before one is shown, because a recycled convertView
                // still carries the previous row's visibility.
                view.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                view.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
                if (item.get("hasFollow") != null && (item.get("hasFollow")).equals("1")) {
                    view.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }
                // Both buttons call guanzhu with head=false; guanzhu picks follow or unfollow from
                // the item's hasFollow, not from which button was tapped.
                view.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(item, false);
                    }
                });
                view.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(item, false);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserPageActivity.start(QQUserListActivity.this,item.get("userNo"));
                    }
                });
                // A row for the current user hides both follow buttons, overriding the choice made
                // above.
                if(item.get("userNo")!=null && item.get("userNo").equals(getCurrentUserId())){
                    view.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
                    view.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                }
                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(this, R.drawable.icon_no_data_02, "暂无用户信息").createView());
        loadMoreView.init(refreshLayout);

    }

    /**
     * Also re-run after each follow change, re-applying button visibility and re-attaching
     * listeners to the same header views.
     */
    private void initHeadView() {
        ImageView imgHead = (ImageView) headView.findViewById(R.id.imgHead);
        loader.displayImage(socialUser.get("userImg"), imgHead);
        setTextView(R.id.txtNickName, socialUser.get("userName"), headView);

        headView.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
        headView.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
        if (socialUser.get("hasFollow") != null && (socialUser.get("hasFollow")).equals("1")) {
            headView.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
        } else {
            headView.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
        }
        headView.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guanzhu(socialUser, true);
            }
        });
        headView.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guanzhu(socialUser, true);
            }
        });

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPageActivity.start(QQUserListActivity.this,socialUser.get("userNo"));
            }
        });
    }

    /**
     * A hasFollow of "1" sends delFollow; null or any other value sends addFollow. On success
     * hasFollow flips locally and the header is rebuilt (head=true) or the adapter is notified.
     * Because item is the map inside dataList, that row redraws with the new state. On failure the
     * server message is shown and state is unchanged.
     */
    private void guanzhu(Map<String, String> item, boolean head) {
        if (item.get("hasFollow") != null && item.get("hasFollow").equals("1")) {
            //取关
            Map<String, String> post = new HashMap<String, String>();
            post.put("followUserNo", item.get("userNo"));
            HttpUtil.doPost("userFollow/delFollow.html", post, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("已取消关注");
                        if (head) {
                            socialUser.put("hasFollow", "0");
                            initHeadView();
                        } else {
                            item.put("hasFollow", "0");
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            //关注
            Map<String, String> post = new HashMap<String, String>();
            post.put("followUserNo", item.get("userNo"));
            HttpUtil.doPost("userFollow/addFollow.html", post, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        if (head) {
                            socialUser.put("hasFollow", "1");
                            initHeadView();
                        } else {
                            item.put("hasFollow", "1");
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * page is 0-based and sent 1-based, so page 0 posts "1"; row is SysConstant.PAGE_LIMIT. doPost
     * is called here in its form that returns the ActionResult directly.
     */
    @Override
    public List getData(int page) {
        List list = new ArrayList();
        try {
            Map<String, String> post = new HashMap<String, String>();
            post.put("row", SysConstant.PAGE_LIMIT);
            post.put("page", (page + 1) + "");
            post.put("socialId", socialId);

            ActionResult result = HttpUtil.doPost("social/querySocialUserList.html", post);
            // The total count is taken only from the first page's response.
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            // the social user is already shown in the header, so drop it from the list
            if (socialUser != null && ToolUtil.stringNotNull(socialUser.get("userNo")) && result.getResultList().size() > 0) {
                for (Map<String, String> item : result.getResultList()) {
                    if (item.get("userNo").equals(socialUser.get("userNo"))) {
                        result.getResultList().remove(item);
                        break;
                    }
                }
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
