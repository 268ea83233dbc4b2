/*
 * Shows one published news item: its HTML body in a WebView, the author and circle header, praise
 * and collect toggles, up to four recommended items, and a paged, threaded comment list. onCreate
 * first fills the views from the launching intent's map. It then replaces the shared data map with
 * the server's detail response and redraws through initView, and a failed response, or one without
 * publishId, closes the screen. Comments load page by page into contentPing through loadPing, and
 * each row keeps its own comment map as a view tag, so showPing, doPraiseComment and
 * refreshPraiseComment act on the tapped comment. Praise, collect and comment counts live in the
 * maps as strings, are parsed with a fallback of zero, are changed only after a successful
 * request, and are then redrawn from the map.
 */
package com.dorvofen.app.hapu.activity.dynamic.news;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultDynamicAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.activity.dynamic.view.MoreMenuBottomView;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.UserLogTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.FavUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.util.ZanUtil;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.button.circular.progress.CircularProgressButton;
import com.dorvofen.app.hapu.view.button.circular.progress.GuanZhuButtonView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsInfoActivity extends BaseActivity {
    SmartRefreshLayout refreshLayout;
    /**
     * Page of comments last requested. It starts at 1, is raised before each load-more and lowered
     * again when that request fails, so the same page is asked for next time.
     */
    int currentPage = 1;
    WebView webView;
    /**
     * Map for the shown item, first taken from the intent and later from the detail response. The
     * praise, collect and comment handlers edit it in place, and the refresh methods redraw from
     * it.
     */
    Map<String, String> data;
    /**
     * Two image loaders that differ only in the drawable they are built with: loader serves cover
     * and circle images, loaderHead serves user avatars.
     */
    AsyncLoader loader;
    AsyncLoader loaderHead;
    /**
     * Holds the top-level comment rows, or the empty-state view when there are none.
     */
    LinearLayout contentPing;
    UserInfo userInfo;
    /**
     * Empty-state view currently inside contentPing, or null. It is kept so that a successful new
     * comment can remove it.
     */
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_news_info);
        userInfo = getCurrentUserInfo();
        refreshLayout = findViewById(R.id.refreshLayout);
        webView = findViewById(R.id.webView);
        data = getIntentData(getIntent());
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, false);
        contentPing = (LinearLayout) findViewById(R.id.contentPing);
        // Starts the comment list empty; loadPing fills it.
        contentPing.removeAllViews();

        // Records a content log entry for the publishId taken from the intent map.
        UserLogTask.insertContentLog(data.get("publishId"));

        // Draws the page from the intent map first, so the views are filled before the detail
        // request is even sent.
        initView();
        Map params = new HashMap();
        params.put("publishId", data.get("publishId"));
        HttpUtil.doPost("publish/getPublishDetails.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                // The response is accepted only when it succeeds and its map carries publishId;
                // otherwise its message is shown and the screen closes.
                if (actionResult.isSuccess() && actionResult.getMapList().containsKey("publishId")) {
                    // The response map replaces the intent map, and userNo is set to the author's
                    // number before initView rebuilds every view from it.
                    data = actionResult.getMapList();
                    data.put("userNo", data.get("authorUserNo"));
                    initView();
                } else {
                    showToast(actionResult.getMessage());
                    finish();
                }
            }
        });

        // Each load-more gesture asks for the next comment page; loadPing lowers currentPage again
        // if that request fails.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                currentPage++;
                loadPing(currentPage);
            }
        });
        // The first comment page and the recommendations are requested straight after the detail
        // request, keyed by data's publishId.
        loadPing(currentPage);
        loadZiXun();
    }

    /**
     * Requests up to four recommended items (row 4, page 1) for this publishId and lists them
     * under a header. The header and list stay hidden unless the response holds at least one item.
     */
    private void loadZiXun() {
        LinearLayout contentMoreList = findViewById(R.id.contentMoreList);
        findViewById(R.id.txtTuiJianTip).setVisibility(View.GONE);
        contentMoreList.setVisibility(View.GONE);

        Map params = new HashMap();
        params.put("publishId", data.get("publishId"));
        params.put("row", "4");
        params.put("page", "1");
        HttpUtil.doPost("index/queryIndexSuggestPublisVideohList.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    List<Map<String, String>> list = actionResult.getResultList();
                    if (list != null && list.size() > 0) {
                        findViewById(R.id.txtTuiJianTip).setVisibility(View.VISIBLE);
                        contentMoreList.setVisibility(View.VISIBLE);
                        contentMoreList.removeAllViews();
                        for (int i = 0; i < list.size(); i++) {
                            // This per-item map shadows the data field, so each row's click opens
                            // that row's own item.
                            Map<String, String> data = list.get(i);
                            int displayNum = 0;
                            try {
                                // A missing or non-numeric displayNum is shown as 0, for example
                                // "0次阅读".
                                displayNum = Integer.parseInt(data.get("displayNum"));
                            } catch (Exception e) {
                            }

                            View itemView = getLayoutInflater().inflate(R.layout.dynamic_news_info_more_item, null);
                            setTextView(R.id.txtPublishTitle, data.get("publishTitle"), itemView);
                            setTextView(R.id.txtNickName, data.get("userName"), itemView);
                            setTextView(R.id.txtDisplayNum2, displayNum + "次阅读", itemView);
                            ImageView imgIcon = itemView.findViewById(R.id.imgIcon);
                            // splitUrl can yield several URLs, and only the one at index 0 is used
                            // as the cover.
                            loader.displayImage(ToolUtil.splitUrl(data.get("publishImg"))[0], imgIcon);
                            setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(data.get("crtime")), itemView);
                            itemView.setClickable(true);

                            String publishKind = data.get("publishKind");
                            // Kind "3" items get the video corner overlay and all others the plain
                            // one. View.setForeground exists only from API 23, so older devices
                            // show no overlay.
                            if (publishKind != null && publishKind.equals("3")) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    imgIcon.setForeground(getResources().getDrawable(R.drawable.bg_corner_video_white_10px));
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    imgIcon.setForeground(getResources().getDrawable(R.drawable.bg_corner_white_10px));
                                }
                            }

                            itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toDetail(data);
                                }
                            });
                            contentMoreList.addView(itemView);
                        }
                    }
                }
            }
        });
    }

    /**
     * Routes by publishKind: "1" and "2" open ContentInfoActivity, "4" opens another
     * NewsInfoActivity, "3" opens ShortVideoActivity2, and any other value opens nothing. The item
     * map is attached through baseActivity.putIntent.
     */
    private void toDetail(Map data) {
        String publishKind = (String) data.get("publishKind");
        if (publishKind.equals("1")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        } else if (publishKind.equals("4")) {
            Intent intent = new Intent(getContext(), NewsInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        } else if (publishKind.equals("2")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        } else if (publishKind.equals("3")) {
            Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
            startActivity(baseActivity.putIntent(intent, data));
        }
    }

    /**
     * Fetches the circle named by data's socialId and opens QQInfoActivity with the returned map;
     * on failure only the message is shown.
     */
    public void toQQDetail(View view) {
        Map params = new HashMap();
        params.put("socialId", data.get("socialId"));
        HttpUtil.doPost("social/getSocialDetails.html", params, new OnHttpResultListener("正在获取圈圈详细信息...") {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    QQInfoActivity.start(getContext(), actionResult.getMapList());
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    /**
     * Redraws every header, body and counter view from data. It runs once with the intent map and
     * again with the detail response, so each value it reads may come from either map.
     * publishContent goes both to the WebView as HTML and to txtContent as text.
     */
    private void initView() {
        String content = data.get("publishContent");
        showWebViewByHtml(webView, content);
        setTextView(R.id.txtPublishTitle, data.get("publishTitle"));
        setTextView(R.id.txtNickName, data.get("authorUserName"));
        setTextView(R.id.txtNickName2, data.get("authorUserName"));
        setTextView(R.id.txtContent, data.get("publishContent"));
        // A missing or non-numeric readNum shows as "0" and "0次阅读".
        int readNum = 0;
        try {
            readNum = Integer.parseInt(data.get("readNum"));
        } catch (Exception e) {
        }
        setTextView(R.id.txtDisplayNum, readNum + "");
        setTextView(R.id.txtDisplayNum2, readNum + "次阅读");
        ImageView imgHead = findViewById(R.id.imgHead);
        loaderHead.displayImage(data.get("authorUserImg"), imgHead);
        ImageView imgSocial = findViewById(R.id.imgSocial);
        loader.displayImage(data.get("socialImg"), imgSocial);
        setTextView(R.id.txtSocialName, data.get("socialName"));
        // The time comes from crtime when that key exists and from createTime otherwise.
        if (data.containsKey("crtime")) {
            setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(data.get("crtime")));
        } else {
            setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(data.get("createTime")));
        }
        CircularProgressButton btnGuanZhu = findViewById(R.id.btnGuanZhu);
        // The follow button is set up from the same map as the rest of the header.
        new GuanZhuButtonView(btnGuanZhu).init(data);
        refreshPraise();
        refreshCollect();

        // suggestUser arrives as a JSON string inside data. The parsed map feeds the second
        // avatar, the city and the user number, and toUserPage reads it later; the centre nickname
        // still comes from authorUserName.
        suggestUser = ToolUtil.jsonToMap(data.get("suggestUser"));
        ImageView imgHead2 = findViewById(R.id.imgHead2);
        loaderHead.displayImage(suggestUser.get("suggestUserImg"), imgHead2);

        setTextView(R.id.txtNickNameCenter, data.get("authorUserName"));
        setTextView(R.id.txtCityName, suggestUser.get("suggestUserCity"));
        setTextView(R.id.txtUserNo, suggestUser.get("suggestUserNo"));
        setTextView(R.id.txtCommentNum, data.get("commentNum"));
    }

    /**
     * Map parsed from suggestUser during the last initView; toUserPage opens its suggestUserNo.
     */
    Map<String, String> suggestUser;

    public void toUserPage(View view) {
        // When this screen was opened from a UserPageActivity, which the preCls extra names,
        // finishing returns to that page instead of opening another user page on top.
        String preCls = getIntent().getStringExtra("preCls");
        if (preCls != null && preCls.equals(UserPageActivity.class.getName())) {
            finish();
            return;
        }

        // A null or empty suggestUser means there is no user to open, so only a toast is shown.
        if (suggestUser != null && suggestUser.size() > 0) {
            UserPageActivity.start(this, suggestUser.get("suggestUserNo"));
        } else {
            showToast("未获取到用户信息");
        }
    }

    /**
     * Opens the bottom menu for this item. A delete removes the item from
     * DefaultDynamicAdapter.currentAdapter when one is set, then closes this screen.
     */
    public void showMoreMenu(View view) {
        MoreMenuBottomView menu = new MoreMenuBottomView(this, data);
        menu.setOnMenuListener(new MoreMenuBottomView.OnMenuListener() {
            @Override
            public void onDelete(Map data) {
                if (DefaultDynamicAdapter.currentAdapter != null) {
                    DefaultDynamicAdapter.currentAdapter.notifyRemoveItem(data);
                }
                NewsInfoActivity.this.finish();
            }
        });
        menu.show();
    }

    /**
     * Pushes the current data map to each adapter in DefaultDynamicAdapter.adapters; a null or
     * empty list does nothing.
     */
    private void notifyList() {
        if (DefaultDynamicAdapter.adapters != null && DefaultDynamicAdapter.adapters.size() > 0) {
            for (DefaultDynamicAdapter adapter : DefaultDynamicAdapter.adapters) {
                adapter.notifyItem(data);
            }
        }
    }

    /**
     * Sets the gray icon first and switches to the purple one only when hasPraise is "1". A
     * missing or any other value therefore shows as not praised, and the count text is praiseNum
     * exactly as stored.
     */
    private void refreshPraise() {
        ImageView imgContentZan = findViewById(R.id.imgContentZan);
        TextView txtContentZanCount = (TextView) findViewById(R.id.txtContentZanCount);
        imgContentZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_border_gray));
        txtContentZanCount.setText(data.get("praiseNum"));
        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
            imgContentZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_zise));
        }
    }

    /**
     * Once ZanUtil reports success, the local state flips. hasPraise "0" becomes "1" with the
     * count raised by one. Any other value, null included, becomes "0" with the count lowered by
     * one but not below 0. Example: praiseNum "5" with hasPraise "0" gives "1" and "6"; praiseNum
     * "0" with hasPraise "1" gives "0" and "0".
     */
    public void doPraise(View view) {
        ZanUtil.doPraise(this, data, new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean ok) {
                if (ok) {
                    int praiseNum = 0;
                    try {
                        praiseNum = Integer.parseInt(data.get("praiseNum"));
                    } catch (Exception e) {
                    }
                    if (data.get("hasPraise") != null && data.get("hasPraise").equals("0")) {
                        data.put("hasPraise", "1");
                        praiseNum++;
                    } else {
                        data.put("hasPraise", "0");

                        praiseNum--;
                        if (praiseNum < 0) {
                            praiseNum = 0;
                        }
                    }
                    data.put("praiseNum", "" + praiseNum);
                    refreshPraise();
                } else {
                    baseActivity.showToast("操作失败");
                }
            }
        });
    }

    /**
     * Keeps two collect icon and count pairs in step; both icons turn red only when hasCollect is
     * "1".
     */
    private void refreshCollect() {
        ImageView imgCollect = (ImageView) findViewById(R.id.imgCollect);
        ImageView imgCollect2 = (ImageView) findViewById(R.id.imgCollect2);
        TextView txtCollectNum = (TextView) findViewById(R.id.txtCollectNum);
        TextView txtCollectNum2 = (TextView) findViewById(R.id.txtCollectNum2);
        imgCollect.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_gray_02));
        imgCollect2.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_gray_02));
        txtCollectNum.setText(data.get("collectNum"));
        txtCollectNum2.setText(data.get("collectNum"));
        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {
            imgCollect.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_red));
            imgCollect2.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_red));
        }
    }

    public void doCollect(View view) {
        FavUtil.doCollectContent(this, data, new FavUtil.OnFavListener() {
            @Override
            public void onResult(boolean ok, Map data) {
                if (ok) {
                    int collectNum = 0;
                    try {
                        collectNum = Integer.parseInt((String) data.get("collectNum"));
                    } catch (Exception e) {
                    }

                    if (data.get("hasCollect") != null && data.get("hasCollect").equals("0")) {
                        data.put("hasCollect", "1");
                        collectNum++;
                    } else {
                        data.put("hasCollect", "0");

                        collectNum--;
                        if (collectNum < 0) {
                            collectNum = 0;
                        }
                    }
                    data.put("collectNum", "" + collectNum);
                    refreshCollect();
                } else {
                    baseActivity.showToast("操作失败");
                }
            }
        });
    }

    /**
     * Static, so shared by every instance of this activity. While one comment praise request waits
     * for its result, taps on any comment's praise button are ignored. Both branches clear it in
     * their callback, on success and on failure alike.
     */
    static boolean isPraiseing = false;

    private void doPraiseComment(View view, Map item) {
        final Map finalItem = item;
        final View finalView = view;
        if (isPraiseing) {
            return;
        }
        isPraiseing = true;

        // hasPraise "1" means the comment is already praised, so the cancel endpoint is called.
        // Anything else, null included, calls the praise endpoint.
        if (item.get("hasPraise") != null && ((String) item.get("hasPraise")).equals("1")) {
            Map params = new HashMap();
            params.put("commentId", item.get("commentId"));
            HttpUtil.doPost("userPraise/cancelPraiseComment.html", params, new OnHttpResultListener() {

                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        finalItem.put("hasPraise", "0");
                        int praiseCount = 0;
                        try {
                            praiseCount = Integer.parseInt((String) finalItem.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        // The count drops by one but not below 0: "1" becomes "0", and a missing
                        // count also ends as "0".
                        praiseCount--;
                        if (praiseCount < 0) {
                            praiseCount = 0;
                        }
                        finalItem.put("praiseNum", "" + praiseCount);
                        refreshPraiseComment(finalView, finalItem);
                    } else {
                        showToast(actionResult.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        } else {
            Map params = new HashMap();
            params.put("commentId", item.get("commentId"));
            HttpUtil.doPost("userPraise/praiseComment.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        finalItem.put("hasPraise", "1");
                        int praiseCount = 0;
                        try {
                            praiseCount = Integer.parseInt((String) finalItem.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        // There is no upper clamp here, and a missing count becomes "1".
                        praiseCount++;
                        finalItem.put("praiseNum", "" + praiseCount);
                        refreshPraiseComment(finalView, finalItem);
                    } else {
                        showToast(actionResult.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        }
    }

    /**
     * Comment maps may carry the state as isPraise. It is copied to hasPraise only when hasPraise
     * is absent, so the state written later by doPraiseComment is not overwritten.
     */
    private void refreshPraiseComment(View view, Map data) {
        if (data.containsKey("isPraise") && !data.containsKey("hasPraise")) {
            data.put("hasPraise", data.get("isPraise"));
        }
        // imgZan and txtZanCount are searched under the given view. When this runs from a praise
        // click, they must sit inside the clicked contentZan or contentZan2 view.
        ImageView imgZan = view.findViewById(R.id.imgZan);
        TextView txtZanCount = view.findViewById(R.id.txtZanCount);
        imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_gray));
        int praiseCount = 0;
        try {
            // A missing or non-numeric praiseNum shows as 0.
            praiseCount = Integer.parseInt((String) data.get("praiseNum"));
        } catch (Exception e) {
        }
        txtZanCount.setText("" + praiseCount);
        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_red));
        }
    }

    /**
     * The tapped view's tag is the comment map it belongs to. With a non-empty tag the hint
     * addresses that commenter; otherwise it is a plain comment prompt. The no-data button is
     * given no tag in this class.
     */
    public void showPing(View view) {
        final Map tagMap = (Map) view.getTag();
        showBottomInput("评论内容", (tagMap != null && tagMap.size() > 0) ? "回复  " + ((String) tagMap.get("nickName")) : "请输入评论内容", "评论", false, new OnInputListener() {
            @Override
            public void onInput(final String value) {
                final Map params = new HashMap();
                // A reply sends the tapped comment's commentId, and a top-level comment sends "0".
                if (tagMap != null && ToolUtil.stringNotNull((String) tagMap.get("commentId"))) {
                    params.put("commentId", tagMap.get("commentId"));
                } else {
                    params.put("commentId", "0");
                }
                params.put("content", value);

                params.put("publishId", data.get("publishId"));
                HttpUtil.doPost("userComment/addComment.html", params, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult actionResult) {
                        if (actionResult.isSuccess()) {

                            // The first comment replaces the empty-state view.
                            if (noDataView != null) {
                                contentPing.removeView(noDataView);
                                noDataView = null;
                            }

                            // A missing or non-numeric commentNum leaves the shown count unchanged
                            // rather than resetting it.
                            try {
                                int commentNum = Integer.parseInt(data.get("commentNum"));
                                commentNum++;
                                data.put("commentNum", "" + commentNum);
                                setTextView(R.id.txtCommentNum, data.get("commentNum"));
                            } catch (Exception e) {
                            }

                            // The request params are reused as the new comment's row map. The
                            // returned id becomes its commentId, and the current user's name and
                            // avatar plus the current time fill the rest, so the row is drawn
                            // without reloading.
                            params.put("commentId", actionResult.getMapList().get("id"));
                            params.put("nickName", userInfo.getNickName());
                            params.put("crtime", ToolUtil.getTime("yyyy-MM-dd HH:mm:ss", new Date()));
                            params.put("headPortrait", userInfo.getHeadPortrait());
                            // A reply goes to the end of the reply list found under the tapped
                            // view's parent, or under the ancestor three levels up when the parent
                            // holds none. A new top-level comment goes to index 0 of contentPing.
                            if (tagMap != null) {
                                LinearLayout layout = ((View) view.getParent()).findViewById(R.id.contentList);
                                if (layout == null) {
                                    layout = (LinearLayout) ((View) view.getParent().getParent().getParent()).findViewById(R.id.contentList);
                                }
                                addPingItemChild(-1, params, layout);
                            } else {
                                addPingItem(0, params);
                            }
                        } else {
                            showToast(actionResult.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Page 1 clears the list first, and later pages append. An empty page turns load-more off, and
     * a failed page lowers currentPage so the next load-more asks for it again.
     */
    private void loadPing(int currentPage) {
        if (currentPage == 1) {
            contentPing.removeAllViews();
        }
        Map params = new HashMap();
        params.put("row", SysConstant.PAGE_LIMIT + "");
        params.put("page", currentPage + "");
        params.put("publishId", data.get("publishId"));
        HttpUtil.doPost("userComment/getCommentList.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                // Ends the pending load-more state on every response, whether it succeeded or
                // failed.
                refreshLayout.finishLoadMore();
                if (actionResult.isSuccess()) {
                    if (actionResult.getResultList().size() > 0) {
                        addPingItem(actionResult.getResultList());
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    NewsInfoActivity.this.currentPage--;
                    showToast(actionResult.getMessage());
                }

                // After any response, an empty contentPing gets the empty-state view. It is stored
                // in noDataView, and its button opens the comment input.
                if (contentPing.getChildCount() <= 0) {
                    noDataView = new NoDataViewManager(NewsInfoActivity.this, R.drawable.icon_no_data_03_diqiu, "还没有任何评论").createView();
                    setTextView(R.id.btnButton, "去抢沙发", noDataView);
                    noDataView.findViewById(R.id.btnButton).setVisibility(View.VISIBLE);
                    noDataView.findViewById(R.id.btnButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPing(view);
                        }
                    });
                    contentPing.addView(noDataView);
                }
            }

        });
    }

    /**
     * Appends each comment, in order, to the end of contentPing; a null or empty list adds
     * nothing.
     */
    private void addPingItem(List<Map<String, String>> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                addPingItem(-1, list.get(i));
            }
        }
    }

    /**
     * Builds one top-level comment row. Index 0 puts it first, and -1 appends it, because
     * ViewGroup.addView treats a negative index as the end.
     */
    private void addPingItem(int index, Map data) {
        View view = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render, null);
        // The row's map is stored as the tag of contentToDo, so showPing can reply to this
        // comment.
        view.findViewById(R.id.contentToDo).setTag(data);
        view.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPing(view);
            }
        });
        ImageView imgHead = view.findViewById(R.id.imgHead);
        loaderHead.displayImage((String) data.get("headPortrait"), imgHead);
        setTextView(R.id.txtNickName, (String) data.get("nickName"), view);
        setTextView(R.id.txtComment, (String) data.get("content"), view);
        setTextView(R.id.txtCreateTime, ToolUtil.timeToStr((String) data.get("crtime")), view);
        LinearLayout layout = view.findViewById(R.id.contentList);
        layout.removeAllViews();
        // childrenComment holds this comment's replies as a JSON string. Each reply becomes a
        // child row in contentList, and the contentLine divider shows only when there is at least
        // one.
        final List<Map<String, String>> list = ToolUtil.jsonToList((String) data.get("childrenComment"));
        view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
        view.findViewById(R.id.contentLine).setVisibility(View.GONE);
        if (list.size() > 0) {
            view.findViewById(R.id.contentLine).setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                addPingItemChild(list.get(i), layout);
            }
            if (list.size() >= 4) {
                view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The clicked contentZan view, not the whole row, is what doPraiseComment later redraws.
        view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPraiseComment(view, data);
            }
        });
        // Sets the row's initial praise icon and count from its map.
        refreshPraiseComment(view, data);
        contentPing.addView(view, index);
    }

    /**
     * Appends a reply row to the end of the given list.
     */
    private void addPingItemChild(Map data, LinearLayout layout) {
        addPingItemChild(-1, data, layout);
    }

    /**
     * Builds a reply row from the second render layout, showing nickName, commentNickName, the
     * time and the text. Its tag and praise handler work like those of a top-level row, so a reply
     * can itself be replied to or praised.
     */
    private void addPingItemChild(int index, Map data, LinearLayout layout) {
        View view = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render2, null);
        view.findViewById(R.id.contentToDo).setTag(data);
        view.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPing(view);
            }
        });
        ImageView imgHead = view.findViewById(R.id.imgHead2);
        loaderHead.displayImage((String) data.get("headPortrait"), imgHead);
        setTextView(R.id.txtNickName2, (String) data.get("nickName"), view);
        setTextView(R.id.txtNickName3, (String) data.get("commentNickName"), view);
        setTextView(R.id.txtCreateTime2, ToolUtil.timeToStr((String) data.get("crtime")), view);
        setTextView(R.id.txtComment2, (String) data.get("content"), view);

        view.findViewById(R.id.contentZan2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPraiseComment(v, data);
            }
        });
        refreshPraiseComment(view, data);
        layout.addView(view, index);
    }
}
