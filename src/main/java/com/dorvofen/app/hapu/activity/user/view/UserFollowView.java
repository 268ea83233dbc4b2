/*
 * Shows the users the current account follows as a paged list and, when that list is empty, swaps
 * in a list of recommended users with an empty-state header above it. onCreate must run first: it
 * builds both list views, the row adapter and the SmartLoadMoreView, which is given this view, the
 * adapter and dataList. Paging goes through getData(page), which fills tuijianList on page 0 and
 * returns followed rows. After data changes, notifyDataSet picks which list is visible. Follow
 * buttons in either list post add or delete requests, flip the row map's hasFollowed flag on
 * success and refresh that list's adapter.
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

public class UserFollowView extends BaseView {
    /**
     * The same list instance is handed to the SimpleAdapter and to loadMoreView, and getView reads
     * rows from it by position, so it must not be replaced by another list.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * Filled only by getData on page 0 and read by the adapter that initTuiJianList builds, so
     * recommendations reflect the last successful first-page load.
     */
    List<Map<String, String>> tuijianList = new ArrayList<Map<String, String>>();
    CustListView listView;

    View headViewTuiJian;
    CustListView listViewTuiJian;
    AsyncLoader loader;
    /**
     * Shared by both row adapters for avatar images; loader is used only for the recommendation
     * thumbnails.
     */
    AsyncLoader loaderHead;
    SmartLoadMoreView loadMoreView;
    /**
     * The constructor casts the context, so this view can only be built from a BaseActivity; any
     * other context throws ClassCastException.
     */
    BaseActivity baseActivity;
    SimpleAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    public UserFollowView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loaderHead = new AsyncLoader(getContext(), R.drawable.default_image_01, true);
        LayoutInflater.from(getContext()).inflate(R.layout.user_follow_list, this);
        listViewTuiJian = findViewById(R.id.listViewTuiJian);

        // Inflated with no parent and added as a list header, so the two empty-state texts scroll
        // together with the recommendations instead of sitting outside the list.
        headViewTuiJian = LayoutInflater.from(getContext()).inflate(R.layout.user_follow_list_tuijian_head_view, null);
        setTextView(R.id.txtNoData, "还没有关注哦", headViewTuiJian);
        setTextView(R.id.txtDesc, "快去关注你感兴趣的人吧", headViewTuiJian);
        listViewTuiJian.addHeaderView(headViewTuiJian);
        // Stays hidden until notifyDataSet finds dataList empty.
        listViewTuiJian.setVisibility(GONE);


        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh does no loading itself; it hands the whole reload to loadMoreView.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        // SimpleAdapter binds only nickName and city; the getView override fills counts, avatar,
        // sex badge and buttons by hand. Rows are recycled, so every visibility and label set
        // below is first reset to a default.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.user_follow_list_render, new String[]{"nickName", "city"}, new int[]{R.id.txtNickName, R.id.txtCityName}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View convertView01 = super.getView(position, convertView, parent);
                // Captured as final so each row's listeners act on this exact map; guanzhu mutates
                // it in place, and the next getView redraws from it.
                final Map<String, String> item = dataList.get(position);

                setTextView(R.id.txtDynamicNumber, item.get("dynamicNumber") + "动态", convertView01);
                setTextView(R.id.txtFansNumber, item.get("fansNumber") + "粉丝", convertView01);


                ImageView headImageView = convertView01.findViewById(R.id.imgHead);
                loaderHead.displayImage(item.get("headPortrait"), headImageView);

                ImageView imgSex = convertView01.findViewById(R.id.imgSex);
                // Only a sex value of "2" selects the pink background and women icon; any other
                // value, including a missing one, gets the blue man style.
                if (item.get("sex") != null && item.get("sex").equals("2")) {
                    imgSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_fense_corner_3dp_02_normal));
                    imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
                } else {
                    imgSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_light_corner_5dp));
                    imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
                }

                // Shown again first because a recycled row may have been hidden for an earlier
                // item without a city.
                convertView01.findViewById(R.id.txtCityName).setVisibility(View.VISIBLE);
                if (ToolUtil.stringIsNull(item.get("city"))) {
                    convertView01.findViewById(R.id.txtCityName).setVisibility(GONE);
                }

                // Both buttons are hidden and the label reset, then exactly one is shown. For
                // example, getData marks every row hasFollowed "1" and eachOtherFollow "0", so a
                // fresh row shows btnGuanZhuYes with the default label.
                convertView01.findViewById(R.id.btnGuanZhuYes).setVisibility(GONE);
                convertView01.findViewById(R.id.btnGuanZhuNo).setVisibility(GONE);
                setTextView(R.id.btnGuanZhuYes, "已关注", convertView01);
                if (item.get("hasFollowed") != null && item.get("hasFollowed").equals("1")) {
                    convertView01.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                    if (item.get("eachOtherFollow") != null && item.get("eachOtherFollow").equals("1")) {
                        setTextView(R.id.btnGuanZhuYes, "相互关注", convertView01);
                    }
                } else {
                    convertView01.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }

                // Both buttons call the same guanzhu; the direction comes from the map's current
                // hasFollowed value, not from which button was tapped.
                convertView01.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(item);
                    }
                });

                convertView01.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(item);
                    }
                });

                // Tapping anywhere else on the row opens that user's page by userNo.
                convertView01.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(getContext(), item.get("userNo"));
                    }
                });
                return convertView01;
            }
        };
        // loadMoreView gets this view as its data source plus the adapter and dataList; init is
        // called last so the no-data view and refresh layout are ready first.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂无关注信息").createView());
        loadMoreView.init(refreshLayout);
    }

    private void initTuiJianList() {
        // Empty from/to arrays mean SimpleAdapter binds nothing itself; getView fills every field
        // from tuijianList. A new adapter is built each time this method runs.
        SimpleAdapter adapterTuijian = new SimpleAdapter(getContext(), tuijianList, R.layout.app_guanzhu_view_no_item, new String[]{}, new int[]{}) {
            // Follow/unfollow from the recommendation list, without confirmation
            private void guanzhu(final Map<String, String> item) {
                // On success the flag is flipped in the item and this inner adapter is refreshed;
                // on failure the server message is shown and the flag is left as it was, so the
                // button stays unchanged.
                if (item.get("hasFollowed") != null && item.get("hasFollowed").equals("1")) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("followUserNo", item.get("userNo"));
                    HttpUtil.doPost("userFollow/delFollow.html", param, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("已取消关注");
                                item.put("hasFollowed", "0");
                                notifyDataSetChanged();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                } else {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("followUserNo", item.get("userNo"));
                    HttpUtil.doPost("userFollow/addFollow.html", param, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("关注成功");
                                item.put("hasFollowed", "1");
                                notifyDataSetChanged();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View convertView01 = super.getView(position, convertView, parent);
                final Map<String, String> item = tuijianList.get(position);

                ImageView headImageView = convertView01.findViewById(R.id.imgHead2);
                // Avatars use the shared loaderHead, the same loader as the followed list.
                loaderHead.displayImage(item.get("headPortrait"), headImageView);

                setTextView(R.id.txtNickNameCenter, item.get("nickName"), convertView01);


                setTextView(R.id.txtCityName, item.get("city"), convertView01);

                LinearLayout textSex = convertView01.findViewById(R.id.contentSex);

                if (item.get("sex") != null && item.get("sex").equals("2")) {
                    textSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_fense_10dp_normal));
                } else {
                    textSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_10dp_normal));
                }
                // The age from ToolUtil.getAge is prefixed with an empty string to turn it into
                // text for setTextView.
                setTextView(R.id.txtAge, ""+ToolUtil.getAge(item.get("birthday")), convertView01);

                // Unlike the followed list, there is no mutual-follow label here, only the two
                // button states.
                convertView01.findViewById(R.id.btnGuanZhuYes).setVisibility(GONE);
                convertView01.findViewById(R.id.btnGuanZhuNo).setVisibility(GONE);
                if (item.get("hasFollowed") != null && item.get("hasFollowed").equals("1")) {
                    convertView01.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                } else {
                    convertView01.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }

                convertView01.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(item);
                    }
                });

                convertView01.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(item);
                    }
                });

                // The publishes field holds JSON text; it is parsed into one map per published
                // item, each read for its imgUrl.
                final List<Map<String, String>> publishImgSize = ToolUtil.jsonToList(item.get("publishes"));
                LinearLayout imageList = (LinearLayout) convertView01.findViewById(R.id.contentUserImageList);
                // All thumbnail slots are hidden first so a recycled row does not keep images from
                // a previous user.
                for (int i1 = 0; i1 < imageList.getChildCount(); i1++) {
                    imageList.getChildAt(i1).setVisibility(View.GONE);
                }
                if (publishImgSize != null && publishImgSize.size() > 0) {
                    // show at most four thumbnails
                    for (int i1 = 0; i1 < publishImgSize.size(); i1++) {
                        if (i1 == 4) {
                            break;
                        }
                        Map<String, String> iitem = publishImgSize.get(i1);
                        // Thumbnail i1 goes into child i1 of contentUserImageList, cast to
                        // ImageView. For example, with six publishes, children 0 to 3 are shown
                        // and the loop stops at 4.
                        ImageView imageView = (ImageView) imageList.getChildAt(i1);
                        imageView.setVisibility(View.VISIBLE);
                        // Only the first URL from splitUrl is displayed for each published item.
                        loader.displayImage(ToolUtil.splitUrl(iitem.get("imgUrl"))[0], imageView);
                    }
                }

                // Only the contentUser area opens the user page here, not the whole row as in the
                // followed list.
                convertView01.findViewById(R.id.contentUser).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        UserPageActivity.start(getContext(), item.get("userNo"));
                    }
                });

                return convertView01;
            }
        };
        listViewTuiJian.setAdapter(adapterTuijian);
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // super.notifyDataSet runs first. An empty dataList shows the recommendation list and
        // rebuilds its adapter from tuijianList. Any rows bring back the followed list and hide
        // the recommendations.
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
     * Unfollowing asks for confirmation through baseActivity.showDialog before posting, while
     * following posts at once. Either way the row stays in dataList; on success only its
     * hasFollowed flag flips and the followed-list adapter redraws, so the other button appears.
     */
    private void guanzhu(final Map<String, String> item) {
        if (item.get("hasFollowed") != null && item.get("hasFollowed").equals("1")) {
            baseActivity.showDialog("是否确认取消关注，取消关注后，用户更新内容无法及时获取", new BaseActivity.onDialogClick() {
                @Override
                public void onClick() {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("followUserNo", item.get("userNo"));
                    HttpUtil.doPost("userFollow/delFollow.html", param, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("已取消关注");
                                item.put("hasFollowed", "0");

                                adapter.notifyDataSetChanged();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("followUserNo", item.get("userNo"));
            HttpUtil.doPost("userFollow/addFollow.html", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                            showToast("关注成功");
                            item.put("hasFollowed", "1");
                            adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public List getData(int page) {
        try {
            // The recommendation list is fetched only on the first page, and always as page 1 of
            // 20 rows. A reload replaces the earlier ones.
            if(page==0){
                Map<String, String> param = new HashMap<String, String>();
                param.put("page","1");
                param.put("row","20");
                ActionResult resultTuijian=HttpUtil.doPost("userFollow/recommendUser.html", param);
                // If the recommendation request fails, tuijianList keeps whatever it held before.
                if(resultTuijian.isSuccess()){
                    tuijianList.clear();
                    tuijianList.addAll(resultTuijian.getResultList());
                }
            }
            Map<String, String> param = new HashMap<String, String>();
            param.put("row", SysConstant.PAGE_LIMIT);
            param.put("page", (page + 1) + "");
            ActionResult result = HttpUtil.doPost("userFollow/queryMyFollows.html", param);
            // The total is passed to loadMoreView only on the first page, from that response.
            if (page == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            List<Map<String, String>> list = result.getResultList();
            // Every returned row is marked as followed and not mutual, which decides the button
            // the row adapter shows.
            for (Map<String, String> item : list) {
                item.put("hasFollowed", "1");
                item.put("eachOtherFollow", "0");
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }
}
