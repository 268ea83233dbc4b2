/*
 * Shows the friends list returned by userFollow/queryMyFriends.html, page by page, and swaps in a
 * list of recommended users from userFollow/recommendUser.html when that list is empty. getData
 * loads recommendations into tuijianList only for page 0, then fetches the friend page and marks
 * every friend as mutually followed. notifyDataSet then decides which of the two list views is
 * visible, and rebuilds the recommendation adapter whenever that list is shown. Rows in both lists
 * toggle follow state through their own guanzhu method, which posts to addFollow or delFollow,
 * updates the row map in place and redraws its adapter. Tapping a user opens UserPageActivity with
 * that row's userNo.
 */
package com.dorvofen.app.hapu.activity.user.view;

import android.content.Context;
import android.view.LayoutInflater;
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

public class MyFriendView extends BaseView {

    /**
     * Header above the recommended users; it holds the empty-friends message and a description.
     */
    View headViewTuiJian;

    /**
     * Recommended users, refilled by getData on page 0 and read by the adapter that
     * initTuiJianList builds.
     */
    List<Map<String, String>> tuijianList = new ArrayList<>();
    CustListView listViewTuiJian;
    /**
     * Friend rows, shared by reference between the friend adapter and loadMoreView.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    CustListView listView;
    SimpleAdapter adapter;
    /**
     * loader draws the post thumbnails in the recommendation list; loaderHead draws the avatars in
     * both lists.
     */
    AsyncLoader loader;
    AsyncLoader loaderHead;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    BaseActivity baseActivity;

    public MyFriendView(Context context) {
        super(context);
        // Requires a BaseActivity context, which guanzhu also uses for its confirmation dialog.
        this.baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loaderHead = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        LayoutInflater.from(getContext()).inflate(R.layout.user_follow_list, this);
        listViewTuiJian = (CustListView) findViewById(R.id.listViewTuiJian);

        // Inflated without a parent so it can be added as a list header; its two texts are set
        // once here.
        headViewTuiJian = LayoutInflater.from(getContext()).inflate(R.layout.user_follow_list_tuijian_head_view, null);
        setTextView(R.id.txtNoData, "还没有好友哦", headViewTuiJian);
        setTextView(R.id.txtDesc, "多多发布内容收获更多粉丝吧", headViewTuiJian);
        listViewTuiJian.addHeaderView(headViewTuiJian);
        // Hidden until notifyDataSet finds the friend list empty.
        listViewTuiJian.setVisibility(GONE);

        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        listView = (CustListView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down refresh is not disabled here; a refresh reloads the friend list through
        // loadMoreView.reload().
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        // nickName and city are bound by SimpleAdapter itself; the counts, images, buttons and
        // listeners are set by hand in getView.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.user_my_friend_list_render, new String[]{"nickName",
                "city"}, new int[]{R.id.txtNickName, R.id.txtCityName}) {
            @Override
            public View getView(final int position, View view, ViewGroup viewGroup) {
                view = super.getView(position, view, viewGroup);
                final Map<String, String> map = dataList.get(position);

                setTextView(R.id.txtDynamicNumber, map.get("dynamicNumber") + "动态", view);
                setTextView(R.id.txtFansNumber, map.get("fansNumber") + "粉丝", view);

                ImageView imgHead = view.findViewById(R.id.imgHead);
                loaderHead.displayImage(map.get("headPortrait"), imgHead);

                ImageView imgSex = (ImageView) view.findViewById(R.id.imgSex);
                // Sex "2" gets the women icon and its background; any other value, including a
                // missing key, gets the man icon.
                if (map.get("sex") != null && map.get("sex").equals("2")) {
                    imgSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_fense_corner_3dp_02_normal));
                    imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
                } else {
                    imgSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_light_corner_5dp));
                    imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
                }

                // Reset to visible first, because a recycled row may have hidden it; it is hidden
                // again when ToolUtil.stringIsNull reports the city empty.
                view.findViewById(R.id.txtCityName).setVisibility(VISIBLE);
                if (ToolUtil.stringIsNull(map.get("city"))) {
                    view.findViewById(R.id.txtCityName).setVisibility(GONE);
                }

                // Both buttons are hidden and the label is reset, then exactly one button is
                // shown: btnGuanZhuYes when hasFollowed is "1", btnGuanZhuNo otherwise. The
                // mutual-follow label replaces the default only when eachOtherFollow is also "1";
                // resetting it first keeps a recycled view from carrying that label into another
                // row.
                view.findViewById(R.id.btnGuanZhuYes).setVisibility(GONE);
                view.findViewById(R.id.btnGuanZhuNo).setVisibility(GONE);

                setTextView(R.id.btnGuanZhuYes, "已关注", view);
                if (map.get("hasFollowed") != null && map.get("hasFollowed").equals("1")) {
                    view.findViewById(R.id.btnGuanZhuYes).setVisibility(VISIBLE);
                    if (map.get("eachOtherFollow") != null && map.get("eachOtherFollow").equals("1")) {
                        setTextView(R.id.btnGuanZhuYes, "相互关注", view);
                    }
                } else {
                    view.findViewById(R.id.btnGuanZhuNo).setVisibility(VISIBLE);
                }

                // Both buttons call the same guanzhu, which picks follow or unfollow from the
                // map's current hasFollowed, not from which button was tapped.
                view.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(map);
                    }
                });
                view.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(map);
                    }
                });

                // Tapping anywhere else on the row opens that user's page.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserPageActivity.start(getContext(), map.get("userNo"));
                    }
                });

                return view;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂无好友信息").createView());
        loadMoreView.init(refreshLayout);
    }

    /**
     * Builds a new adapter over tuijianList on each call and installs it on listViewTuiJian;
     * notifyDataSet calls this whenever the friend list is empty.
     */
    private void initTuiJianList() {
        SimpleAdapter adapter = new SimpleAdapter(getContext(), tuijianList, R.layout.app_guanzhu_view_no_item, new String[]{}, new int[]{}) {
            // follows or unfollows directly, without confirmation, and refreshes this list
            private void guanzhu(final Map<String, String> data) {
                // Inside the anonymous adapter this method shadows the outer guanzhu, so the
                // recommendation rows' buttons call it. Its notifyDataSetChanged redraws this
                // recommendation adapter, not the friend adapter.
                if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("followUserNo", data.get("userNo"));
                    HttpUtil.doPost("userFollow/delFollow.html", map, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("已取消关注");
                                // The map is changed in place, so on the next getView the other
                                // button shows.
                                data.put("hasFollowed", "0");
                                notifyDataSetChanged();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                } else {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("followUserNo", data.get("userNo"));
                    HttpUtil.doPost("userFollow/addFollow.html", map, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("关注成功");
                                data.put("hasFollowed", "1");
                                notifyDataSetChanged();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = super.getView(i, view, viewGroup);
                // Nothing here is bound by SimpleAdapter, because from/to are empty, so every
                // widget is filled from the row map.
                final Map<String, String> data = tuijianList.get(i);

                ImageView imgHead2 = view.findViewById(R.id.imgHead2);
                loaderHead.displayImage(data.get("headPortrait"), imgHead2);
                setTextView(R.id.txtNickNameCenter, data.get("nickName"), view);
                setTextView(R.id.txtCityName, data.get("city"), view);

                LinearLayout contentSex = (LinearLayout) view.findViewById(R.id.contentSex);
                // Sex "2" selects one background drawable; any other value, including a missing
                // key, selects the other.
                if (data.get("sex") != null && data.get("sex").equals("2")) {
                    contentSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_fense_10dp_normal));
                } else {
                    contentSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_10dp_normal));
                }
                // getAge's result is turned into text by concatenating it with an empty string.
                setTextView(R.id.txtAge, ToolUtil.getAge(data.get("birthday")) + "", view);

                // Both buttons are hidden, then one is shown, for the sake of recycled views; this
                // list has no mutual-follow label.
                view.findViewById(R.id.btnGuanZhuYes).setVisibility(GONE);
                view.findViewById(R.id.btnGuanZhuNo).setVisibility(GONE);
                if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {
                    view.findViewById(R.id.btnGuanZhuYes).setVisibility(VISIBLE);
                } else {
                    view.findViewById(R.id.btnGuanZhuNo).setVisibility(VISIBLE);
                }

                view.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(data);
                    }
                });
                view.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(data);
                    }
                });

                // Post thumbnails come from the JSON string in publishes, parsed into a list of
                // maps.
                List<Map<String, String>> publishes = ToolUtil.jsonToList(data.get("publishes"));
                LinearLayout contentUserImageList = (LinearLayout) view.findViewById(R.id.contentUserImageList);
                // Every child is hidden first, so a recycled row does not keep thumbnails from a
                // user with more posts.
                for (int j = 0; j < contentUserImageList.getChildCount(); j++) {
                    contentUserImageList.getChildAt(j).setVisibility(GONE);
                }
                // At most the first four posts show, each in the child at its index, using the
                // first URL that ToolUtil.splitUrl returns from imgUrl. With six posts, children 0
                // to 3 show; with two posts, only 0 and 1 show and the rest stay hidden. The
                // layout must provide at least as many ImageView children as the thumbnails shown.
                if (publishes != null && publishes.size() > 0) {
                    for (int j = 0; j < publishes.size(); j++) {
                        if (j == 4) break;
                        Map<String, String> map = publishes.get(j);
                        ImageView imgv = (ImageView) contentUserImageList.getChildAt(j);
                        imgv.setVisibility(VISIBLE);
                        loader.displayImage(ToolUtil.splitUrl(map.get("imgUrl"))[0], imgv);
                    }
                }

                // Only the contentUser area opens the user page, not the whole row.
                view.findViewById(R.id.contentUser).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserPageActivity.start(getContext(), data.get("userNo"));
                    }
                });

                return view;
            }
        };
        listViewTuiJian.setAdapter(adapter);
    }

    /**
     * Follow toggle for friend rows. Unfollowing asks for confirmation through
     * baseActivity.showDialog and posts delFollow only from that dialog's onClick; following posts
     * addFollow at once. On success the row map's hasFollowed flips and the friend adapter
     * redraws. On failure the server message is shown as a toast and the map is left unchanged.
     */
    private void guanzhu(final Map<String, String> data) {
        if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {

            baseActivity.showDialog("是否确认取消关注，取消关注后，用户更新内容无法及时获取", new BaseActivity.onDialogClick() {
                @Override
                public void onClick() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("followUserNo", data.get("userNo"));
                    HttpUtil.doPost("userFollow/delFollow.html", map, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("已取消关注");
                                // eachOtherFollow stays "1", so if the user follows again, the row
                                // shows the mutual-follow label again.
                                data.put("hasFollowed", "0");
                                adapter.notifyDataSetChanged();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });

        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("followUserNo", data.get("userNo"));
            HttpUtil.doPost("userFollow/addFollow.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        data.put("hasFollowed", "1");

                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void notifyDataSet() {
        // With no friend rows, the recommendation list is shown and its adapter rebuilt from
        // tuijianList; otherwise the friend list is shown and the recommendations hidden.
        super.notifyDataSet();
        if (dataList.size() <= 0) {
            listView.setVisibility(GONE);
            listViewTuiJian.setVisibility(VISIBLE);
            initTuiJianList();
        } else {
            listView.setVisibility(VISIBLE);
            listViewTuiJian.setVisibility(GONE);
        }
    }

    /**
     * page is zero-based: page 0 sends "1". The recommendations and the total count are set only
     * for page 0. An exception in either request skips the rest: the stack trace is printed and an
     * empty list is returned.
     */
    @Override
    public List getData(int page) {
        try {
            // Recommendations are fetched only with the first page: one fixed page of 20. Each
            // reload replaces the ones in tuijianList.
            if (page == 0) {
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("page", "1");
                map2.put("row", "20");
                ActionResult result2 = HttpUtil.doPost("userFollow/recommendUser.html", map2);
                // If the recommendation request reports failure, tuijianList keeps its earlier
                // contents.
                if (result2.isSuccess()) {
                    tuijianList.clear();
                    tuijianList.addAll(result2.getResultList());
                }
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("row", SysConstant.PAGE_LIMIT);
            map.put("page", (page + 1) + "");
            ActionResult result = HttpUtil.doPost("userFollow/queryMyFriends.html", map);
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            List<Map<String, String>> list = result.getResultList();
            // Every friend row is marked as followed and mutually followed before it is returned.
            // getView therefore shows btnGuanZhuYes with the mutual-follow label, and a tap on it
            // goes through the unfollow confirmation dialog.
            for (Map<String, String> map1 : list) {
                map1.put("hasFollowed", "1");
                map1.put("eachOtherFollow", "1");
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }

}
