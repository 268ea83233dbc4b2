/*
 * Shows one kind of system notice for the signed-in user as a paged list with pull-to-refresh.
 * onCreate inflates the layout, builds a SimpleAdapter over dataList and hands the view, activity,
 * list, adapter and dataList to a SmartLoadMoreView, which takes the refresh layout in init.
 * getData supplies rows one page at a time from messageNotice/queryList.html, filtered by kind.
 * Each row's getView picks one of five content sections from the row's kind and sets its tap
 * action: fetch a publish record and open it through toDetail, or open the order screen.
 */
package com.dorvofen.app.hapu.activity.msg.systemMsg;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.activity.order.OrderInfoActivity;
import com.dorvofen.app.hapu.model.UserInfo;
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

public class AllMsgView extends BaseView {

    CustListView listView;
    SmartLoadMoreView loadMoreView;
    SimpleAdapter adapter;
    /**
     * The same list instance is passed to the adapter and to loadMoreView, so both work on one
     * backing list.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Set once in the constructor; used as the adapter's context and to fill intents through
     * putIntent.
     */
    BaseActivity baseActivity;
    /**
     * 4 动态通知
     * 5 圈圈通知
     * 6 交易通知
     * 7 其他通知
     */
    String kind;
    /**
     * Read once in onCreate; the kind-4 rows show this user's nickname and head image, not values
     * from the row.
     */
    UserInfo user;
    /**
     * Two loaders that differ in placeholder drawable and flag: loader for content and product
     * images, loaderHead for the head image in kind-4 rows.
     */
    AsyncLoader loader;
    AsyncLoader loaderHead;

    public AllMsgView(Context context) {
        super(context);
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        baseActivity = (BaseActivity) context;
    }

    /**
     * Returns this so it can be chained after the constructor. getData sends the value each time
     * it runs, so a null kind goes out as a null "kind" entry.
     */
    public AllMsgView setKind(String kind) {
        this.kind = kind;
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        user = getCurrentUserInfo();

        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);
        LayoutInflater.from(getContext()).inflate(R.layout.msg_system_msg_all_list, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // loadMoreView is still null here. The listener only reads it when a refresh runs, and by
        // then the assignment further down has happened.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        // The adapter's own binding only maps "userNickName" to txtNickName. The override fills
        // everything else from the row map by hand.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.msg_system_msg_all_list_render, new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView when there is one, so a row can arrive with
                // sections and listeners left over from an earlier message.
                View v = super.getView(position, convertView, parent);
                // The same map is captured by the click listeners below, so they act on this
                // position's message.
                final Map msg = dataList.get(position);
                ImageView imgHead;
                ImageView imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
                setTextView(R.id.txtTitle, (String) msg.get("title"), v);
                setTextView(R.id.txtCreateTime, ToolUtil.timeToStr((String) msg.get("crtime")), v);
                setTextView(R.id.txtCreateTime2, ToolUtil.timeToStr((String) msg.get("crtime")), v);

                LinearLayout otherLayout = (LinearLayout) v.findViewById(R.id.contentOther);
                LinearLayout dynamicLayout = (LinearLayout) v.findViewById(R.id.contentDynamic);
                LinearLayout orderLayout = (LinearLayout) v.findViewById(R.id.contentOrder);
                LinearLayout qqLayout = (LinearLayout) v.findViewById(R.id.contentQQ);
                LinearLayout unknownLayout = (LinearLayout) v.findViewById(R.id.contentUnknown);
                // All five sections are hidden first so that a recycled row shows only the section
                // chosen below.
                otherLayout.setVisibility(View.GONE);
                dynamicLayout.setVisibility(View.GONE);
                orderLayout.setVisibility(View.GONE);
                qqLayout.setVisibility(View.GONE);
                unknownLayout.setVisibility(View.GONE);

                String msgKind = (String) msg.get("kind");
                // A row with no "kind" is drawn like kind 7: the other-notice icon and the content
                // text.
                if (msgKind == null) {
                    imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_msg_qitaxiaoxi));
                    otherLayout.setVisibility(View.VISIBLE);
                    setTextView(R.id.txtOtherContent, (String) msg.get("content"), v);
                } else if (msgKind.equals("4")) {//动态通知
                    imgHead = (ImageView) v.findViewById(R.id.imgHead);
                    setTextView(R.id.txtNickName, user.getNickName(), v);
                    loaderHead.displayImage(user.getHeadPortrait(), imgHead);
                    imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_msg_dongtai));
                    dynamicLayout.setVisibility(View.VISIBLE);
                    TextView txtText = (TextView) v.findViewById(R.id.txtText);
                    ImageView imgVideo = (ImageView) v.findViewById(R.id.imgVideo);
                    ImageView imgImage = (ImageView) v.findViewById(R.id.imgImage);
                    txtText.setVisibility(View.GONE);
                    imgVideo.setVisibility(View.GONE);
                    imgImage.setVisibility(View.GONE);

                    // Replaces the server "title" set above with a fixed heading for this kind.
                    setTextView(R.id.txtTitle, "动态通知", v);
                    setTextView(R.id.txtContent, (String) msg.get("content"), v);
                    //展示图片
                    Map<String, String> map = ToolUtil.jsonToMap((String) msg.get("publishe"));
                    if (map == null || map.size() <= 0)
                        return v;
                    String type = map.get("kind");
                    // Publish kinds 1 and 4 show the text title; 2 shows imgUrl as a picture; 3
                    // shows imgUrl in the video slot. Any other kind leaves all three hidden.
                    if (type.equals("1") || type.equals("4")) {
                        txtText.setText(map.get("title"));
                        txtText.setVisibility(View.VISIBLE);
                    } else if (type.equals("2")) {
                        imgImage.setVisibility(View.VISIBLE);
                        loader.displayImage(map.get("imgUrl"),imgImage);
                    } else if (type.equals("3")) {
                        imgVideo.setVisibility(View.VISIBLE);
                        loader.displayImage(map.get("imgUrl"),imgVideo);
                    }

                    // A tap posts publishId to publish/getPublishDetails.html with a progress
                    // message. On success the returned map goes to toDetail; otherwise the server
                    // message is shown as a toast.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map params = new HashMap();
                            params.put("publishId", msg.get("publishId"));
                            HttpUtil.doPost("publish/getPublishDetails.html", params, new OnHttpResultListener("正在获取内容信息...") {
                                @Override
                                public void onResult(ActionResult r) {
                                    if (r.isSuccess()) {
                                        Map<String, String> map = r.getMapList();
                                        toDetail(map);
                                    } else {
                                        showToast(r.getMessage());
                                    }
                                }
                            });
                        }
                    });

                } else if (msgKind.equals("5")) {//圈圈通知
                    imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_msg_qq_xiaoxi));
                    qqLayout.setVisibility(View.VISIBLE);
                    setTextView(R.id.txtTitle, "圈圈通知", v);
                    setTextView(R.id.txtQQContent, (String) msg.get("content"), v);
                } else if (msgKind.equals("6")) {//交易通知
                        imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_msg_jiaoyi));

                    // product and order are JSON strings inside the row. A null parse only skips
                    // the related fields, so the order section still shows.
                    Map<String,String> product = ToolUtil.jsonToMap((String)msg.get("product"));
                    // Declared final because the button's listener below captures it.
                    final Map<String,String> order = ToolUtil.jsonToMap((String)msg.get("order"));
                    orderLayout.setVisibility(View.VISIBLE);
                    ImageView imgProductLogo = (ImageView)v.findViewById(R.id.imgProductLogo);
                    if(product != null) {
                        loader.displayImage(product.get("masterImg"), imgProductLogo);
                        setTextView(R.id.txtProductTitle,product.get("description"),v);
                    }
                    if(order != null) {
                        setTextView(R.id.txtProductPrice,order.get("moneyOrder"),v);
                    }
                    View btnViewOrder = v.findViewById(R.id.btnViewOrder);
                    btnViewOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), OrderInfoActivity.class);
                            // The order map, possibly null, is copied into the intent through
                            // putIntent before OrderInfoActivity starts.
                            intent = baseActivity.putIntent(intent, order);
                            startActivity(intent);
                        }
                    });
                } else if (msgKind.equals("7")) {//其他通知
                    imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_msg_qitaxiaoxi));
                    otherLayout.setVisibility(View.VISIBLE);
                    setTextView(R.id.txtOtherContent, (String) msg.get("content"), v);
                }else{
                    imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_msg_qitaxiaoxi));
                    unknownLayout.setVisibility(View.VISIBLE);
                }

                return v;
            }
        };
        // Built last because it needs the finished adapter and list view.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        // The empty-state view is registered before init is called with the refresh layout.
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_03_diqiu, "暂无消息通知").createView());
        loadMoreView.init(refreshLayout);
    }

    /**
     * Routes a publish record by "publishKind": "1" and "2" open ContentInfoActivity, "4"
     * NewsInfoActivity, "3" ShortVideoActivity2. Any other value starts nothing. In every case the
     * whole map goes into the intent.
     */
    private void toDetail(Map<String, String> m) {
        String kind = m.get("publishKind");
        if (kind.equals("1")) {//文章
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            intent = baseActivity.putIntent(intent, m);
            startActivity(intent);
        } else if (kind.equals("4")) {//新闻
            Intent intent = new Intent(getContext(), NewsInfoActivity.class);
            intent = baseActivity.putIntent(intent, m);
            startActivity(intent);
        } else if (kind.equals("2")) {//图文
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            intent = baseActivity.putIntent(intent, m);
            startActivity(intent);
        } else if (kind.equals("3")) {//视频
            Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
            intent = baseActivity.putIntent(intent, m);
            startActivity(intent);
        }
    }

    /**
     * page is zero-based and sent one higher, so page 0 asks the server for "1". Rows go out in
     * batches of SysConstant.PAGE_LIMIT, with the view's kind and the current user number.
     */
    @Override
    public List getData(int page) {
        try {
            Map map = new HashMap();
            map.put("row", SysConstant.PAGE_LIMIT);
            map.put("page", page + 1 + "");
            map.put("kind", kind);
            map.put("userNo", getCurrentUserId());
            ActionResult r = HttpUtil.doPost("messageNotice/queryList.html", map);
            // The total count is recorded only for the first page, so it is refreshed on each
            // reload but not on later pages.
            if (page == 0) {
                loadMoreView.setDataCount(r.getTotal());
            }
            return r.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
