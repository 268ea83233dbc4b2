/*
 * Shows a paged, pull-to-refresh list of recommended users. Each row has an avatar, nickname,
 * city, a sex-tinted age badge, up to four post thumbnails and a follow toggle. onCreate wires
 * together a SmartRefreshLayout, a SimpleAdapter over dataList and a SmartLoadMoreView, which
 * receives the empty-state view. getData supplies each page from the recommendUser endpoint
 * through a call that returns the result directly. Follow buttons call the adapter's guanzhu,
 * which posts a follow or unfollow request and, on success, edits the row's map in dataList and
 * redraws. Tapping a user opens UserPageActivity.
 */
package com.dorvofen.app.hapu.activity.msg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 更多好友列表
 */
public class MoreFriendListActivity extends BaseActivity {
    /**
     * The same list object is given to both the adapter and SmartLoadMoreView, so both work on the
     * same rows.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    CustListView listView;
    private SmartRefreshLayout refreshLayout;
    SimpleAdapter adapter;
    AsyncLoader loader;
    /**
     * Assigned near the end of onCreate. The refresh listener and getData both dereference it, so
     * neither may run before that assignment.
     */
    SmartLoadMoreView loadMoreView;
    AsyncLoader loaderHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_new_fans_list);
        setTextView(R.id.txtTitle, "发现好友");
        // loader draws post thumbnails and loaderHead draws avatars, each with its own placeholder
        // image.
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // A pull-to-refresh restarts paging through loadMoreView.reload. loadMoreView is read only
        // when the gesture fires, by which time onCreate has assigned it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        // No from/to mapping is given, so SimpleAdapter only inflates or reuses
        // app_guanzhu_view_no_item, and getView fills every field itself.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.app_guanzhu_view_no_item, new String[]{}, new int[]{}) {
            // hasFollowed "1" means the user is already followed, so this unfollows via delFollow;
            // any other value, null included, follows via addFollow. The map is changed only after
            // a success reply, so a failed call leaves the button as it was and shows the server
            // message.
            private void guanzhu(final Map<String, String> data) {
                if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {
                    Map params = new HashMap();
                    params.put("followUserNo", data.get("userNo"));
                    HttpUtil.doPost("userFollow/delFollow.html", params, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult actionResult) {
                            if (actionResult.isSuccess()) {
                                showToast("已取消关注");
                                // data is the same map held in dataList, so changing it here and
                                // notifying makes getView show the other button.
                                data.put("hasFollowed", "0");
                                notifyDataSetChanged();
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
                                notifyDataSetChanged();
                            } else {
                                showToast(actionResult.getMessage());
                            }
                        }
                    });
                }
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // The row may be recycled, so each view below is set again for this position.
                View row = super.getView(position, convertView, parent);
                final Map data = dataList.get(position);
                ImageView img = (ImageView) row.findViewById(R.id.imgHead2);
                loaderHead.displayImage((String) data.get("headPortrait"), img);
                setTextView(R.id.txtNickNameCenter, (String) data.get("nickName"), row);
                setTextView(R.id.txtCityName, (String) data.get("city"), row);
                LinearLayout contentSex = (LinearLayout) row.findViewById(R.id.contentSex);
                // Sex "2" picks the btn_jianbian_fense drawable; anything else, including no
                // value, picks the blue one.
                if (data.get("sex") != null && ((String) data.get("sex")).equals("2")) {
                    contentSex.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.btn_jianbian_fense_10dp_normal));
                } else {
                    contentSex.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.btn_jianbian_blue_10dp_normal));
                }
                setTextView(R.id.txtAge, "" + ToolUtil.getAge((String) data.get("birthday")), row);

                // Both follow buttons are hidden, then exactly one is shown: btnGuanZhuYes when
                // hasFollowed is "1", otherwise btnGuanZhuNo.
                row.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                row.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
                if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {
                    row.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                } else {
                    row.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }
                // Both buttons run the same toggle; guanzhu reads hasFollowed at tap time to
                // choose the request.
                row.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);

                    }
                });
                row.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);

                    }
                });

                List<Map<String, String>> listImg = ToolUtil.jsonToList((String) data.get("publishes"));
                LinearLayout contentImgList = (LinearLayout) row.findViewById(R.id.contentUserImageList);
                // All thumbnail slots are cleared before filling, or a reused row would keep
                // images from the user it showed before.
                for (int i = 0; i < contentImgList.getChildCount(); i++) {
                    contentImgList.getChildAt(i).setVisibility(View.GONE);
                }
                if (listImg != null && listImg.size() > 0) {
                    for (int i = 0; i < listImg.size(); i++) {
                        // Caps thumbnails at four: a user with six posts fills slots 0 to 3, and
                        // the loop stops at i == 4. Only the first URL from splitUrl of each
                        // imgUrl is loaded.
                        if (i == 4) {
                            break;
                        }
                        Map<String, String> item = listImg.get(i);
                        ImageView imgItem = (ImageView) contentImgList.getChildAt(i);
                        imgItem.setVisibility(View.VISIBLE);
                        loader.displayImage(ToolUtil.splitUrl(item.get("imgUrl"))[0], imgItem);
                    }
                }
                // Tapping the user area opens that user's page by userNo.
                row.findViewById(R.id.contentUser).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(getContext(), (String) data.get("userNo"));
                    }
                });
                return row;
            }
        };
        // The paging helper is built over the same listView, adapter and dataList. It then
        // receives the empty-state view and is attached to refreshLayout.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        NoDataViewManager noDataViewManager = new NoDataViewManager(this, R.drawable.icon_no_data_03_diqiu, "没有发现更多好友");

        loadMoreView.setNoDataView(noDataViewManager.createView());
        loadMoreView.init(refreshLayout);
    }

    /**
     * Fetches one page of recommendations, each SysConstant.PAGE_LIMIT rows. pageNum counts from 0
     * while the server counts from 1, so pageNum 0 asks for page "1" and pageNum 2 for page "3".
     */
    @Override
    public List getData(int pageNum) {
        try {
            Map params = new HashMap();
            params.put("row", SysConstant.PAGE_LIMIT);
            params.put("page", "" + (pageNum + 1));
            ActionResult actionResult = HttpUtil.doPost("userFollow/recommendUser.html",
                    params);
            // The total is taken only from the first page's reply and passed to setDataCount;
            // later pages do not update it.
            if (pageNum == 0) {
                loadMoreView.setDataCount(actionResult.getTotal());
            }
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }


}
