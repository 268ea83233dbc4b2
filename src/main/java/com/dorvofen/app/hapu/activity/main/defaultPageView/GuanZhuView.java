/*
 * Shows a feed of posts from users the viewer follows, with a strip of followed users above it
 * and, when the feed is empty, a list of recommended users to follow. Pages come from getData, the
 * IData method this view hands to the SmartLoadMoreView built in onCreate. On the first page
 * getData also loads recommended users and inserts a marker row, which the feed adapter draws as a
 * swipeable pager of recommendation cards. notifyDataSet then switches between the feed and the
 * recommendation list and reloads the followed-user strip. Praise, collect and follow taps post to
 * the server, then update the tapped row's map and views in place. onCreate must run before the
 * other methods, since it creates the lists, loaders and loadMoreView they all use.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultDynamicAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.activity.dynamic.view.MoreMenuBottomView;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.activity.user.view.UserBottomView;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.IData;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ImageLoaderListener;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustListView;
import com.dorvofen.app.hapu.view.CustListViewPager;
import com.dorvofen.app.hapu.view.Image3Container;
import com.dorvofen.app.hapu.view.JCView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.dorvofen.app.hapu.view.ping.PingMoreView;
import com.dorvofen.app.hapu.widget.transformer.ScaleAlphaPageTransformer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuanZhuView extends BaseView implements IData {
    private SmartRefreshLayout refreshLayout;
    CustListView listView, listViewTuiJian;
    /**
     * Backing list shared by the feed adapter and loadMoreView. It holds post maps plus at most
     * one marker map whose viewType is "tuijian".
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Recommended users. This same list instance backs both the pager row and the empty-state
     * adapter, so it is changed in place (clear, addAll, remove) rather than reassigned.
     */
    List<Map<String, String>> tuijianList = new ArrayList<>();
    /**
     * Image loaders differ only in placeholder and flag: loader serves post images and
     * followed-user heads, loaderVideo serves video thumbnails, and loaderHead serves recommended
     * users' portraits.
     */
    AsyncLoader loader;
    AsyncLoader loaderHead;
    AsyncLoader loaderVideo;
    SmartLoadMoreView loadMoreView;
    LayoutInflater inflater;
    View headViewTuiJian, headView;
    int dp10, dp90, dp50;
    BaseActivity baseActivity;
    /**
     * Screen width minus 90dp, set in onCreate. It is the maximum width of a post's image grid and
     * the base for a video post's size.
     */
    int screenWidth;
    SimpleAdapter adapter;

    public GuanZhuView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dp10 = ToolUtil.dip2px(getContext(), 10);
        dp90 = ToolUtil.dip2px(getContext(), 90);
        dp50 = ToolUtil.dip2px(getContext(), 50);
        // For example, on a 1080 px wide screen where 90dp is 270 px, screenWidth becomes 810.
        screenWidth = ToolUtil.getScreentWidth(baseActivity) - dp90;
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video_01, false);
        loaderHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        inflater = LayoutInflater.from(getContext());
        // Inflating with this view as root attaches the layout, so the findViewById calls below
        // can find the lists and refresh layout.
        LayoutInflater.from(getContext()).inflate(R.layout.app_guanzhu_view, this);
        listViewTuiJian = findViewById(R.id.listViewTuiJian);
        // The recommendation list gets its own header and starts hidden; notifyDataSet shows it
        // only when the feed turns out empty.
        headViewTuiJian = LayoutInflater.from(getContext()).inflate(R.layout.app_guanzhu_view_head_view, null);
        listViewTuiJian.addHeaderView(headViewTuiJian);
        listViewTuiJian.setVisibility(GONE);
        listView = findViewById(R.id.listView);
        headView = LayoutInflater.from(getContext()).inflate(R.layout.app_guanzhu_list_head_view, null);
        listView.addHeaderView(headView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh restarts paging through loadMoreView rather than fetching anything here.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        // The from/to mapping is never used, because getView is overridden and never calls super.
        // Every call inflates a fresh row and ignores convertView, so no state from recycled rows
        // carries over.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.app_default_list_render, new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            // Last selected pager page. It lives in the adapter rather than the row, so when the
            // pager row is rebuilt it reopens on the page the user left. -1 means no page has been
            // chosen yet.
            int currentIndex = -1;

            @Override
            public View getView(final int i, View convertView, ViewGroup parent) {
                final Map map = dataList.get(i);
                String viewType = (String) map.get("viewType");
                View view = null;
                // The marker map inserted by getData on the first page selects the recommendation
                // pager instead of a post row.
                if (ToolUtil.stringNotNull(viewType) && viewType.equals("tuijian")) {
                    view = inflater.inflate(R.layout.app_guanzhu_list_tuijian_render, null);
                    final CustListViewPager tuijianViewPager = view.findViewById(R.id.tuijianViewPager);
                    final List<BaseView> viewList = new ArrayList<>();
                    // One card per recommended user; m is passed as the card's index and the card
                    // is given the pager so it can act on it.
                    for (int m = 0; m < tuijianList.size(); m++) {
                        final Map<String, String> user = tuijianList.get(m);
                        GuanZhuTuiJianView2 tuijianView = new GuanZhuTuiJianView2(getContext()).setIndex(m).setData(user).setViewPager(tuijianViewPager);
                        tuijianView.setOnDeleteUserListener(new GuanZhuTuiJianView2.OnDeleteUserListener() {
                            @Override
                            public void onDelete(BaseView baseView, int index) {
                                // The page is removed from the pager first, then its user from the
                                // backing list.
                                tuijianViewPager.deleteItemView(baseView);
                                tuijianList.remove(user);
                            }
                        });
                        viewList.add(tuijianView);
                    }
                    ScaleAlphaPageTransformer pageTransformer = new ScaleAlphaPageTransformer();
                    pageTransformer.setType(true, true);
                    tuijianViewPager.setPageTransformer(true, pageTransformer);
                    // A negative page margin of 50dp makes neighbouring cards overlap the current
                    // one. Keeping 3 pages off screen keeps those neighbours built.
                    tuijianViewPager.setPageMargin(-dp50);
                    tuijianViewPager.setOffscreenPageLimit(3);
                    tuijianViewPager.init(viewList, new CustListViewPager.OnPageListener() {
                        @Override
                        public void onPageSelected(int index) {
                            // Lower pages are stacked by position (z of 1, 2, 3, ...) and the
                            // selected card is lifted to 10000, so it draws above the overlapping
                            // neighbours. translationZ exists only from Lollipop, so older devices
                            // skip this.
                            currentIndex = index;
                            for (int k = 0; k < viewList.size(); k++) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    viewList.get(k).setTranslationZ(k + 1);
                                }
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                viewList.get(index).setTranslationZ(10000);
                            }
                        }
                    });
                    // On first display the pager opens in the middle: with 5 users, 5 / 2 = 2
                    // selects the third card; with 4 users it selects index 2 as well.
                    if (currentIndex == -1) {
                        currentIndex = tuijianList.size() / 2;
                    }
                    tuijianViewPager.setCurrentItem(currentIndex);
                } else {
                    view = inflater.inflate(R.layout.app_default_list_render, null);
                    // The follow button is hidden because every post in this feed is already from
                    // a followed user.
                    view.findViewById(R.id.imgGuanZhu).setVisibility(GONE);
                    ImageView imgHead = view.findViewById(R.id.imgHead);
                    loader.displayImage(ToolUtil.getDealUrl((String) map.get("userImg")), imgHead);
                    setTextView(R.id.txtNickName, (String) map.get("userName"), view);
                    setTextView(R.id.txtSocialName, (String) map.get("socialName"), view);
                    setTextView(R.id.txtContent, (String) map.get("publishTitle"), view);
                    setTextView(R.id.txtCommentNum, (String) map.get("commentNum"), view);
                    setTextView(R.id.txtCollectNum, (String) map.get("collectNum"), view);
                    setTextView(R.id.txtPraiseNum, (String) map.get("praiseNum"), view);
                    setTextView(R.id.txtCreateTime, ToolUtil.timeToStr((String) map.get("crtime")), view);
                    final ImageView imgPraise = view.findViewById(R.id.imgPraise);
                    // A missing hasPraise counts as not praised; only the string "1" gives the
                    // purple icon. The collect icon below follows the same rule.
                    if (map.get("hasPraise") == null || (!((String) map.get("hasPraise")).equals("1"))) {
                        imgPraise.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_gray));
                    } else {
                        imgPraise.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_zise));
                    }
                    final ImageView imgCollect = view.findViewById(R.id.imgCollect);
                    if (map.get("hasCollect") == null || !(map.get("hasCollect")).equals("1")) {
                        imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_gray));
                    } else {
                        imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_red));
                    }
                    // v is the contentPraise container, and doPraise looks up imgPraise and
                    // txtPraiseNum inside it, so both must sit within that container in the row
                    // layout. The same holds for contentCollect with imgCollect and txtCollectNum.
                    view.findViewById(R.id.contentPraise).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doPraise(map, v);
                        }
                    });
                    view.findViewById(R.id.contentCollect).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doCollect(map, v);
                        }
                    });
                    String publishKind = (String) map.get("publishKind");
                    JCView contentVideo = view.findViewById(R.id.contentVideo);
                    Image3Container imageContainer = view.findViewById(R.id.imageContainer);
                    imageContainer.setMaxWidth(screenWidth);
                    contentVideo.setVisibility(GONE);
                    contentVideo.setData(map);
                    imageContainer.setVisibility(GONE);
                    // Media by publishKind: "2" shows the image grid, "3" shows the video player,
                    // and "1" or "4" leave both hidden. Both are hidden first, so any other value
                    // also shows no media.
                    if (publishKind.equals("1") || publishKind.equals("4")) {
                        // text and news items show no media
                    } else if (publishKind.equals("2")) {
                        imageContainer.setVisibility(VISIBLE);
                        imageContainer.refresh(loader, ToolUtil.splitUrl((String) map.get("publishImg")));
                    } else if (publishKind.equals("3")) {
                        contentVideo.setVisibility(VISIBLE);
                        // Integer division truncates before each multiply. With screenWidth 810:
                        // 810 / 4 = 202, times 2 gives a width of 404; then 404 / 9 = 44, times 14
                        // gives a height of 616, roughly a 9:14 portrait box.
                        int contentWidth = screenWidth / 4 * 2;
                        int contentHeight = contentWidth / 9 * 14;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentWidth, contentHeight);
                        params.leftMargin = dp50;
                        contentVideo.setLayoutParams(params);
                        contentVideo.setUp(ToolUtil.getDealUrl((String) map.get("videoUrl")), "");
                        // The thumbnail uses the raw publishImg value, while the video URL goes
                        // through getDealUrl. The listener receives the box width with the player.
                        loaderVideo.displayImage((String) map.get("publishImg"), contentVideo.thumbImageView, new ImageLoaderListener(contentWidth, contentVideo));
                    }
                    view.findViewById(R.id.contentHead).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserPageActivity.start(getContext(), (String) map.get("userNo"));
                        }
                    });
                    // Tapping the row body or the video opens the same detail screen, chosen by
                    // publishKind in toDetail.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toDetail(map);
                        }
                    });
                    contentVideo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toDetail(map);
                        }
                    });
                    view.findViewById(R.id.btnMoreMenu).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new MoreMenuBottomView(baseActivity, map).show();
                        }
                    });
                    view.findViewById(R.id.contentPing).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The comment panel is built from the post map and shown as the
                            // activity's bottom view.
                            PingMoreView baseView = new PingMoreView(baseActivity, map);
                            View v2 = baseView.create();
                            baseActivity.showBottomView(v2);
                        }
                    });
                    view.findViewById(R.id.contentShare).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new MoreMenuBottomView(baseActivity, map).showShareMenu();
                        }
                    });
                    view.findViewById(R.id.contentSocial).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QQInfoActivity.start(getContext(), map);
                        }
                    });
                }
                return view;
            }
        };
        // loadMoreView receives this view as its IData together with listView, adapter and
        // dataList. Paging, the empty view and refresh handling all go through it.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂无关注的内容").createView());
        loadMoreView.init(refreshLayout);
        // Fetches the first ten followed users one second after onCreate. The header strip is
        // hidden until a non-empty result makes initHeadView show it again.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Map<String, String> params = new HashMap<>();
                params.put("page", "1");
                params.put("row", "10");
                headView.setVisibility(GONE);
                HttpUtil.doPost("userFollow/queryMyFollowsIndex.html", params, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            guanzhuList = result.getResultList();
                            initHeadView();
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        };
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Stays true until the first notifyDataSet. That first call skips the followed-user fetch,
     * which the delayed handler in onCreate already makes.
     */
    boolean isFirstNotify = true;

    @Override
    public void notifyDataSet() {
        // Every notify after the first refetches the first ten followed users and rebuilds the
        // header strip.
        if (!isFirstNotify) {
            Map<String, String> params = new HashMap<>();
            params.put("page", "1");
            params.put("row", "10");
            HttpUtil.doPost("userFollow/queryMyFollowsIndex.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        guanzhuList = result.getResultList();
                        initHeadView();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
        isFirstNotify = false;
        // An empty feed swaps in the recommendation list and builds its adapter anew; otherwise
        // the feed is shown and the recommendation list hidden.
        if (dataList.size() <= 0) {
            listView.setVisibility(GONE);
            listViewTuiJian.setVisibility(VISIBLE);
            initTuiJianList();
        } else {
            listView.setVisibility(VISIBLE);
            listViewTuiJian.setVisibility(GONE);
        }
    }

    private void initTuiJianList() {
        // With empty from/to arrays, super.getView only inflates or reuses the row without binding
        // anything. The code below binds every field itself.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), tuijianList, R.layout.app_guanzhu_view_no_item, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final Map data = tuijianList.get(position);
                ImageView imgHead2 = view.findViewById(R.id.imgHead2);
                loaderHead.displayImage((String) data.get("headPortrait"), imgHead2);
                setTextView(R.id.txtNickNameCenter, (String) data.get("nickName"), view);
                setTextView(R.id.txtCityName, (String) data.get("city"), view);
                LinearLayout contentSex = view.findViewById(R.id.contentSex);
                // Only sex "2" gets the pink badge; null or any other value gets blue.
                if (data.get("sex") == null || (!((String) data.get("sex")).equals("2"))) {
                    contentSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_10dp_normal));
                } else {
                    contentSex.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_fense_10dp_normal));
                }
                setTextView(R.id.txtAge, ToolUtil.getAge((String) data.get("birthday")) + "", view);
                view.findViewById(R.id.btnGuanZhuYes).setVisibility(GONE);
                view.findViewById(R.id.btnGuanZhuNo).setVisibility(GONE);
                // Exactly one of the two follow buttons is visible: "Yes" when hasFollowed is "1",
                // "No" otherwise, including when it is missing. Both are hidden first so a reused
                // row never shows both.
                if (data.get("hasFollowed") == null || !(data.get("hasFollowed")).equals("1")) {
                    view.findViewById(R.id.btnGuanZhuNo).setVisibility(VISIBLE);
                } else {
                    view.findViewById(R.id.btnGuanZhuYes).setVisibility(VISIBLE);
                }
                // Both buttons call the same toggle, which decides between follow and unfollow
                // from the map's current hasFollowed rather than from which button was tapped.
                view.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);
                    }
                });
                view.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(data);
                    }
                });
                // publishes arrives as a JSON string inside the user map and is parsed for every
                // bind.
                List<Map<String, String>> publishes = ToolUtil.jsonToList((String) data.get("publishes"));
                LinearLayout contentUserImageList = view.findViewById(R.id.contentUserImageList);
                // Every thumbnail is hidden first because the row may be reused; otherwise a
                // previous user's images would stay visible when this user has fewer posts.
                for (int i = 0; i < contentUserImageList.getChildCount(); i++) {
                    View v = contentUserImageList.getChildAt(i);
                    v.setVisibility(GONE);
                }
                if (publishes != null && publishes.size() > 0) {
                    for (int i = 0; i < publishes.size(); i++) {
                        // At most four thumbnails are shown. The code casts the container's first
                        // children to ImageView, so its first four children must be image views.
                        if (i == 4) {
                            break;
                        }
                        Map<String, String> item = publishes.get(i);
                        ImageView imgUserImage = (ImageView) contentUserImageList.getChildAt(i);
                        imgUserImage.setVisibility(VISIBLE);
                        // Only the first URL of each post's image list is used as its thumbnail.
                        loader.displayImage(ToolUtil.splitUrl(item.get("imgUrl"))[0], imgUserImage);
                    }
                }
                view.findViewById(R.id.contentUser).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.start(getContext(), (String) data.get("userNo"));
                    }
                });
                return view;
            }

            // Toggles following for one recommended user. On success it flips hasFollowed in that
            // user's map and calls notifyDataSetChanged, which rebinds the rows and swaps the
            // visible button. On failure the map is left unchanged and the server message is
            // shown.
            private void guanzhu(final Map data) {
                if (data.get("hasFollowed") != null && data.get("hasFollowed").equals("1")) {
                    Map<String, String> params = new HashMap<>();
                    params.put("followUserNo", (String) data.get("userNo"));
                    HttpUtil.doPost("userFollow/delFollow.html", params, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("已取消关注");
                                data.put("hasFollowed", "0");
                                notifyDataSetChanged();
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("followUserNo", (String) data.get("userNo"));
                    HttpUtil.doPost("userFollow/addFollow.html", params, new OnHttpResultListener() {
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
        };
        listViewTuiJian.setAdapter(adapter);
    }

    /**
     * Rebuilds the followed-user strip from guanzhuList. A null or empty list changes nothing, so
     * the header keeps whatever visibility and items it already had.
     */
    private void initHeadView() {
        if (guanzhuList != null && guanzhuList.size() > 0) {
            headView.setVisibility(VISIBLE);
            final LinearLayout contentHeadList = headView.findViewById(R.id.contentHeadList);
            // Old items are removed before adding, so repeated refreshes don't pile up duplicates.
            contentHeadList.removeAllViews();
            for (final Map map : guanzhuList) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.app_guanzhu_list_head_view_item, null);
                ImageView imgHead = view.findViewById(R.id.imgHead);
                setTextView(R.id.txtNickName, (String) map.get("nickName"), view);
                loader.displayImage((String) map.get("headPortrait"), imgHead);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each item opens a bottom sheet built from that followed user's map.
                        UserBottomView headBottomView = new UserBottomView(getContext());
                        headBottomView.init(map);
                        baseActivity.showBottomView(headBottomView);
                    }
                });
                contentHeadList.addView(view);
            }
        }
    }

    /**
     * A single flag shared by all rows: while any praise request is pending, praise taps on every
     * row are ignored. Each callback clears it on both success and failure.
     */
    boolean isPraiseing = false;

    /**
     * Toggles praise for one post. The branch is chosen by the map's current hasPraise: "1"
     * cancels, and anything else, including null, praises. Only a successful reply changes the
     * map, the icon and the count, which are read back from the updated map.
     */
    private void doPraise(final Map<String, String> data, final View view) {
        if (isPraiseing) {
            return;
        }
        isPraiseing = true;
        // view is the tapped contentPraise container, so the icon and count looked up here belong
        // to the same row.
        final ImageView imgPraise = view.findViewById(R.id.imgPraise);
        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
            Map<String, String> params = new HashMap<>();
            params.put("publishId", data.get("publishId"));
            HttpUtil.doPost("userPraise/cancelPraisePublish.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasPraise", "0");
                        // An unparsable or missing praiseNum is treated as 0. After cancelling,
                        // "3" becomes "2", and "0" or a bad value would go to -1 and is clamped
                        // back to "0".
                        int total = 0;
                        try {
                            total = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        total--;
                        if (total < 0) {
                            total = 0;
                        }
                        data.put("praiseNum", total + "");
                        if (data.get("hasPraise") == null || (!(data.get("hasPraise")).equals("1"))) {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
                        } else {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_zise));
                        }
                        setTextView(R.id.txtPraiseNum, data.get("praiseNum"), view);
                        // Other list adapters are told about the same map so any other screen
                        // showing this post can update it.
                        notifyOtherList(data);
                    } else {
                        showToast(result.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("publishId", data.get("publishId"));
            HttpUtil.doPost("userPraise/praisePublish.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasPraise", "1");
                        int total = 0;
                        try {
                            // After praising, "3" becomes "4", and a missing or unparsable count
                            // becomes "1".
                            total = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        total++;
                        data.put("praiseNum", total + "");
                        if (data.get("hasPraise") == null || (!(data.get("hasPraise")).equals("1"))) {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
                        } else {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_zise));
                        }
                        setTextView(R.id.txtPraiseNum, data.get("praiseNum"), view);
                        notifyOtherList(data);
                    } else {
                        showToast(result.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        }
    }

    /**
     * The collect counterpart of isPraiseing: one pending collect request blocks collect taps on
     * every row until its callback clears the flag.
     */
    boolean isCollecting = false;

    /**
     * Mirrors doPraise for collecting: hasCollect "1" cancels and anything else collects. On
     * success it updates hasCollect, collectNum, the icon and the count text in the tapped
     * contentCollect container, then notifies other lists.
     */
    private void doCollect(final Map<String, String> data, final View view) {
        if (isCollecting) {
            return;
        }
        isCollecting = true;
        final ImageView imgCollect = view.findViewById(R.id.imgCollect);
        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {
            Map<String, String> params = new HashMap<>();
            params.put("publishId", data.get("publishId"));
            HttpUtil.doPost("userCollect/cancelCollectPublish.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasCollect", "0");
                        // Same counting rule as praise: "5" becomes "4" on cancel, and a bad or
                        // missing value ends at "0" after clamping.
                        int total = 0;
                        try {
                            total = Integer.parseInt(data.get("collectNum"));
                        } catch (Exception e) {
                        }
                        total--;
                        if (total < 0) {
                            total = 0;
                        }
                        data.put("collectNum", total + "");
                        if (data.get("hasCollect") == null || (!(data.get("hasCollect")).equals("1"))) {
                            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_gray));
                        } else {
                            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_red));
                        }
                        setTextView(R.id.txtCollectNum, data.get("collectNum"), view);
                        notifyOtherList(data);
                    } else {
                        showToast(result.getMessage());
                    }
                    isCollecting = false;
                }
            });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("publishId", data.get("publishId"));
            HttpUtil.doPost("userCollect/collectPublish.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasCollect", "1");
                        int total = 0;
                        try {
                            total = Integer.parseInt(data.get("collectNum"));
                        } catch (Exception e) {
                        }
                        // Collecting adds one to the parsed count, so a missing collectNum becomes
                        // "1".
                        total++;
                        data.put("collectNum", total + "");
                        if (data.get("hasCollect") == null || (!(data.get("hasCollect")).equals("1"))) {
                            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_gray));
                        } else {
                            imgCollect.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.shoucang_red));
                        }
                        setTextView(R.id.txtCollectNum, data.get("collectNum"), view);
                        notifyOtherList(data);
                    } else {
                        showToast(result.getMessage());
                    }
                    isCollecting = false;
                }
            });
        }
    }

    /**
     * Walks every registered DefaultDynamicAdapter in the static list and passes it the changed
     * map. A null map skips the walk.
     */
    private void notifyOtherList(Map<String, String> data) {
        if (data != null) {
            for (int i = 0; i < DefaultDynamicAdapter.adapters.size(); i++) {
                DefaultDynamicAdapter listAdapter = DefaultDynamicAdapter.adapters.get(i);
                listAdapter.notifyItem(data);
            }
        }
    }

    /**
     * Kinds "1" and "2" open the content screen, "4" opens the news screen and "3" opens the short
     * video screen. Any other kind opens nothing. The post map travels in the intent through
     * putIntent.
     */
    private void toDetail(Map<String, String> map) {
        String publishKind = map.get("publishKind");
        if (publishKind.equals("1")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, map));
        } else if (publishKind.equals("4")) {
            Intent intent = new Intent(getContext(), NewsInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, map));
        } else if (publishKind.equals("2")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, map));
        } else if (publishKind.equals("3")) {
            Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
            startActivity(baseActivity.putIntent(intent, map));
        }
    }

    /**
     * Followed users for the header strip. Both the onCreate handler and notifyDataSet replace it
     * with the server result list before calling initHeadView.
     */
    List<Map<String, String>> guanzhuList = new ArrayList<>();

    /**
     * Returns one page of the followed feed for a zero-based page number. The call blocks on
     * synchronous posts and a two-second sleep. Any exception is printed and an empty list is
     * returned.
     */
    @Override
    public List getData(int page) {
        try {
            // Only the first page fetches recommended users, and they replace tuijianList on the
            // main thread, before the page is shown. The pager row and the empty-state list both
            // read from that list.
            List<Map<String, String>> tuijian = tuijianList;
            // If the recommendation fetch fails, tuijian still points at the current tuijianList,
            // so older recommendations can still earn a marker row.
            if (page == 0) {
                Map<String, String> params = new HashMap<>();
                params.put("page", "1");
                params.put("row", "20");
                ActionResult tuijianResult = HttpUtil.doPost("userFollow/recommendUser.html", params);
                if (tuijianResult.isSuccess()) {
                    // The fetched list is kept locally for the marker decision below, because
                    // tuijianList itself is only changed on the main thread.
                    final List<Map<String, String>> fetched = tuijian = tuijianResult.getResultList();
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tuijianList.clear();
                            tuijianList.addAll(fetched);
                        }
                    });
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("row", SysConstant.PAGE_LIMIT);
            // The server counts pages from 1, so page 0 requests "1".
            params.put("page", (page + 1) + "");
            Thread.sleep(2000);
            ActionResult result = HttpUtil.doPost("index/queryIndexFollowList.html", params);
            if (page == 0) {
                // The server's total count is given to loadMoreView only with the first page.
                loadMoreView.setDataCount(result.getTotal());
            }
            List<Map<String, String>> list = result.getResultList();
            if (page == 0) {
                // The marker is added only when there are recommendations and the first page has
                // posts, so an empty feed never contains a lone marker row.
                if (tuijian.size() > 0 && list.size() > 0) {
                    // the recommendation pager goes into the middle of the first page
                    int num = list.size() / 2;
                    list.add(num, ToolUtil.createMap("viewType", "tuijian"));
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }
}
