/*
 * Lists the users who follow the current user, with follow-back buttons; when that list comes back
 * empty, it shows a list of recommended users in its place. onCreate builds both lists and hands
 * the fans list to SmartLoadMoreView, which calls getData for each page and then notifyDataSet.
 * For page 0, getData also fetches the recommended users into tuijianList, and notifyDataSet then
 * chooses which list is visible. Follow and unfollow requests change the row's map in place and
 * redraw the adapter that owns it. Unfollowing from the fans list asks for confirmation first.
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

/**
 * <pre>
 *     desc   : 用户的粉丝列表view
 * </pre>
 */
public class UserFansView extends BaseView {
    CustListView listView,listViewTuiJian;
    SimpleAdapter adapter;
    /**
     * loaderHead draws avatars in both lists; loader draws the thumbnails of recommended users'
     * publications.
     */
    AsyncLoader loader, loaderHead;
    private SmartRefreshLayout refreshLayout;
    SmartLoadMoreView loadMoreView;

    List<Map<String, String>> dataList = new ArrayList<>();

    /**
     * Filled by getData on page 0 and shown by the adapter that initTuiJianList builds.
     */
    List<Map<String, String>> tuijianList = new ArrayList<>();
    BaseActivity baseActivity;
    View headViewTuiJian;

    public UserFansView(Context context) {
        super(context);
        baseActivity=(BaseActivity)context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loaderHead = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        LayoutInflater.from(getContext()).inflate(R.layout.user_follow_list, this);
        listViewTuiJian=findViewById(R.id.listViewTuiJian);
        // This header carries the empty-state texts above the recommended users. It is added here,
        // before initTuiJianList sets that list's adapter.
        headViewTuiJian= LayoutInflater.from(getContext()).inflate(R.layout.user_follow_list_tuijian_head_view,null);
        setTextView(R.id.txtNoData,"还没有粉丝哦",headViewTuiJian);
        setTextView(R.id.txtDesc,"快去关注你感兴趣的人吧",headViewTuiJian);
        listViewTuiJian.addHeaderView(headViewTuiJian);
        // Stays hidden until notifyDataSet finds that the fans page is empty.
        listViewTuiJian.setVisibility(GONE);
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        //listview
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.user_fans_list_render, new String[]{"nickName", "city"}, new int[]{R.id.txtNickName, R.id.txtCityName}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // dataList is the same list the adapter was built on, so position indexes it
                // directly.
                final Map<String, String> map = dataList.get(position);
                ImageView imgHead = v.findViewById(R.id.imgHead);
                loaderHead.displayImage(map.get("headPortrait"), imgHead);

                ImageView imgSex=v.findViewById(R.id.imgSex);
                // Only sex "2" gets the female styling; any other value, including null, gets the
                // male styling.
                if(map.get("sex")!=null&&map.get("sex").equals("2")){
                    imgSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_fense_corner_3dp_02_normal));
                    imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
                }else{
                    imgSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_light_corner_5dp));
                    imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
                }

                // Rows are recycled, so visibility is reset first; otherwise a row once hidden for
                // an empty city would stay hidden.
                v.findViewById(R.id.txtCityName).setVisibility(VISIBLE);
                if(ToolUtil.stringIsNull(map.get("city"))){
                    v.findViewById(R.id.txtCityName).setVisibility(GONE);
                }

                v.findViewById(R.id.btnGuanZhuYes).setVisibility(GONE);
                v.findViewById(R.id.btnGuanZhuNo).setVisibility(GONE);

                // Resets the label before the mutual-follow check, so a recycled row that read
                // "相互关注" does not keep that text.
                setTextView(R.id.btnGuanZhuYes,"已关注",v);
                if (map.get("hasFollowed") != null && map.get("hasFollowed").equals("1")) {
                    v.findViewById(R.id.btnGuanZhuYes).setVisibility(VISIBLE);
                    if(map.get("eachOtherFollow") != null && map.get("eachOtherFollow").equals("1")){
                        setTextView(R.id.btnGuanZhuYes,"相互关注",v);
                    }
                } else {
                    v.findViewById(R.id.btnGuanZhuNo).setVisibility(VISIBLE);
                }
                // Both buttons call the same guanzhu, which chooses follow or unfollow from
                // hasFollowed.
                v.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(map);
                    }
                });
                v.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(map);
                    }
                });
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(getContext(), map.get("userNo"));
                    }
                });
                return v;
            }
        };
        // Passing this as the data source makes the loader call getData and notifyDataSet here.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂无粉丝信息").createView());
        loadMoreView.init(refreshLayout);
    }
    /**
     * Builds a new adapter over tuijianList each time it is called; notifyDataSet calls it on
     * every load that returns no fans.
     */
    private void initTuiJianList() {
        SimpleAdapter adapterTuiJian = new SimpleAdapter(getContext(), tuijianList, R.layout.app_guanzhu_view_no_item, new String[]{}, new int[]{}) {
            // recommended users are followed/unfollowed directly, without confirmation
            private void guanzhu(final Map<String, String> map) {
                // This inner guanzhu hides the outer one. It redraws only the recommended list and
                // does not set eachOtherFollow.
                if (map.get("hasFollowed") != null && map.get("hasFollowed").equals("1")) {
                    Map<String, String> params = new HashMap<>();
                    params.put("followUserNo", map.get("userNo"));
                    HttpUtil.doPost("userFollow/delFollow.html", params, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("已取消关注");
                                map.put("hasFollowed", "0");
                                notifyDataSetChanged();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("followUserNo", map.get("userNo"));
                    HttpUtil.doPost("userFollow/addFollow.html", params, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("关注成功");
                                map.put("hasFollowed", "1");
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
                View v = super.getView(position, convertView, parent);
                final Map<String, String> map = tuijianList.get(position);

                ImageView imgHead = v.findViewById(R.id.imgHead2);
                loaderHead.displayImage(map.get("headPortrait"), imgHead);

                setTextView(R.id.txtNickNameCenter,map.get("nickName"),v);
                setTextView(R.id.txtCityName,map.get("city"),v);

                LinearLayout contentSex=v.findViewById(R.id.contentSex);
                if(map.get("sex")!=null&&map.get("sex").equals("2")){
                    contentSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_fense_10dp_normal));
                }else{
                    contentSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_10dp_normal));
                }
                // ToolUtil.getAge works out the age from the birthday string, and the number is
                // shown as text.
                int age= ToolUtil.getAge(map.get("birthday"));
                setTextView(R.id.txtAge,""+age,v);

                v.findViewById(R.id.btnGuanZhuYes).setVisibility(GONE);
                v.findViewById(R.id.btnGuanZhuNo).setVisibility(GONE);
                if (map.get("hasFollowed") != null && map.get("hasFollowed").equals("1")) {
                    v.findViewById(R.id.btnGuanZhuYes).setVisibility(VISIBLE);
                } else {
                    v.findViewById(R.id.btnGuanZhuNo).setVisibility(VISIBLE);
                }
                v.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(map);
                    }
                });
                v.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(map);
                    }
                });

                List<Map<String, String>> list = ToolUtil.jsonToList(map.get("publishes"));
                LinearLayout contentUserImageList = v.findViewById(R.id.contentUserImageList);
                // Hides every thumbnail slot first, so a recycled row shows no images left over
                // from another user.
                for (int i = 0; i < contentUserImageList.getChildCount(); i++) {
                    contentUserImageList.getChildAt(i).setVisibility(GONE);
                }
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, String> map2 = list.get(i);
                        // Stops after indexes 0 to 3: a list of 6 publications fills four slots,
                        // and a list of 2 fills slots 0 and 1, with the rest left hidden. Each
                        // child used is cast to ImageView.
                        if (i == 4) break;
                        ImageView imgView = (ImageView) contentUserImageList.getChildAt(i);
                        imgView.setVisibility(VISIBLE);
                        // Only the first URL of the split imgUrl is shown.
                        loader.displayImage(ToolUtil.splitUrl(map2.get("imgUrl"))[0], imgView);
                    }
                }

                // Only the contentUser area opens the user page, not the whole row.
                v.findViewById(R.id.contentUser).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(getContext(), map.get("userNo"));
                    }
                });
                return v;
            }
        };
        listViewTuiJian.setAdapter(adapterTuiJian);
    }
    @Override
    public void notifyDataSet() {
        // The super call runs before the visibility switch; tuijianList was filled during getData
        // for page 0, so it is ready when initTuiJianList runs here.
        super.notifyDataSet();
        if(dataList.size()<=0){
            listView.setVisibility(GONE);
            listViewTuiJian.setVisibility(VISIBLE);
            initTuiJianList();
        }else{
            listView.setVisibility(VISIBLE);
            listViewTuiJian.setVisibility(GONE);
        }
    }

    /**
     * Follows or unfollows the row's user and updates the row map, so the fans adapter can redraw
     * without a reload.
     */
    private void guanzhu(final Map<String, String> map) {
        if (map.get("hasFollowed") != null && map.get("hasFollowed").equals("1")) {
            // Unfollowing sends the request only after the user confirms the dialog; following
            // does not ask.
            baseActivity.showDialog("是否确认取消关注，取消关注后，用户更新内容无法及时获取", new BaseActivity.onDialogClick() {
                @Override
                public void onClick() {
                    Map<String,String>params=new HashMap<>();
                    params.put("followUserNo", map.get("userNo"));
                    HttpUtil.doPost("userFollow/delFollow.html", params, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("已取消关注");
                                // eachOtherFollow is left as it was; getView reads it only when
                                // hasFollowed is "1", and a new follow sets it again.
                                map.put("hasFollowed", "0");
                                adapter.notifyDataSetChanged();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                }
            });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("followUserNo", map.get("userNo"));
            HttpUtil.doPost("userFollow/addFollow.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        map.put("hasFollowed", "1");
                        // Marks the pair as mutual, so after a successful follow the row's button
                        // reads "相互关注".
                        map.put("eachOtherFollow", "1");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public List getData(int pageIndex) {
        try {
            // On the first page, up to 20 recommended users are fetched before the fans
            // themselves, in the same call.
            if(pageIndex == 0){
                Map<String,String>params=new HashMap<>();
                params.put("page","1");
                params.put("row","20");
                ActionResult result = HttpUtil.doPost("userFollow/recommendUser.html", params);
                // If the request does not succeed, the earlier batch of recommended users stays in
                // the list.
                if (result.isSuccess()) {
                    // Each reload of page 0 replaces the batch shown before.
                    tuijianList.clear();
                    tuijianList.addAll(result.getResultList());
                }
            }

            Map<String, String> map = new HashMap<>();
            map.put("row", SysConstant.PAGE_LIMIT);
            map.put("page", "" + (pageIndex + 1));
            ActionResult result = HttpUtil.doPost("userFollow/queryMyFans.html", map);
            if (pageIndex == 0) {
                // As with the fans list, the total is set only from the first page.
                loadMoreView.setDataCount(result.getTotal());
            }
            List<Map<String,String>> list=result.getResultList();
            for(Map<String,String>m:list){
                // The server sends hasFollow, but the adapter reads hasFollowed, so the value is
                // copied across when ToolUtil.stringNotNull accepts it.
                if(ToolUtil.stringNotNull(m.get("hasFollow")))m.put("hasFollowed",m.get("hasFollow"));
            }
            return list;
        } catch (Exception ex) {
            // An exception in either request, including the recommended-user request, ends here,
            // and the fans page comes back empty.
            ex.printStackTrace();
        }
        return new ArrayList();
    }

}
