/*
 * Shows one product's detail screen. It starts from the product fields passed in the launching
 * intent, asks the server for fresh details, and fills the header, price, like, favorite and media
 * views from the shared data map. That map is replaced whole by each detail response and changed
 * in place by the like, comment and favorite actions, so every refresh method reads whatever it
 * holds at the time. Comments load page by page into contentPing through the pull-up listener.
 * Each comment row and reply row carries its own map as a view tag, which the reply input reads
 * back. Products whose productState is "6" are handed off to ProductXiaJiaActivity, both at start
 * and after a detail reload.
 */
package com.dorvofen.app.hapu.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.order.OrderConfirmActivity;
import com.dorvofen.app.hapu.activity.product.view.MoreMenuProductBottomView;
import com.dorvofen.app.hapu.activity.product.view.UpdatePriceView;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.FavUtil;
import com.dorvofen.app.hapu.util.PathUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.view.CustViewPagerNav;
import com.dorvofen.app.hapu.view.JCView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.PagerImageViewItem;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductInfoActivity extends BaseActivity {

    /**
     * Static, so one like request in flight blocks further like taps on every instance of this
     * screen, for the product and its comments alike, until that request's callback clears it.
     */
    static boolean isPraiseing = false;
    UserInfo userInfo;
    /**
     * Three loaders that differ in their placeholder drawable: product images, video thumbnails,
     * and user heads, the only one built with true as its last argument.
     */
    AsyncLoader loader, loaderVideo, loaderHead;
    CustViewPager viewPager;
    CustViewPagerNav viewPagerNav;
    /**
     * Pages for the image pager; cleared and rebuilt on each image-mode initView so that repeated
     * detail loads don't stack pages.
     */
    List<BaseView> imageViewList = new ArrayList<BaseView>();
    LinearLayout contentPing;
    JCView contentVideo;
    /**
     * Comment page number, starting at 1; the load-more listener increments it before each
     * request, and a failed request decrements it again so the next pull retries the same page.
     */
    int currentPage = 1;
    /**
     * Product fields keyed by server field name; starts as the intent extras and is replaced by
     * the detail response map. Callbacks read it through the activity, so they always see the
     * latest map.
     */
    Map<String, String> data;
    SmartRefreshLayout refreshLayout;
    /**
     * Passed to setResult when the seller deletes or changes the product, so the launching screen
     * receives this code.
     */
    public static final int RESULT_CODE_REFRESH = 2232111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_info);
        userInfo = getCurrentUserInfo();
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        data = getIntentData();

        // Checked before any view work, so a state-"6" product never shows this layout; the return
        // keeps the rest of onCreate from running on a finishing activity.
        if (data.get("productState") != null && data.get("productState").equals("6")) {
            this.startActivity(putIntent(new Intent(this, ProductXiaJiaActivity.class), data));
            finish();
            return;
        }


        // Both action buttons start hidden and one is shown: the owner gets the manage button and
        // no chat button, everyone else gets buy and chat.
        findViewById(R.id.btnBuy).setVisibility(View.GONE);
        findViewById(R.id.btnManager).setVisibility(View.GONE);
        if (userInfo.getUserId().equals(data.get("createUserNo"))) {//自己的
            findViewById(R.id.btnManager).setVisibility(View.VISIBLE);
            findViewById(R.id.btnChat).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnBuy).setVisibility(View.VISIBLE);
            findViewById(R.id.btnChat).setVisibility(View.VISIBLE);
        }

        contentVideo = (JCView) findViewById(R.id.contentVideo);
        contentVideo.setVisibility(View.GONE);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        contentPing = (LinearLayout) findViewById(R.id.contentPing);
        // Clears leftover rows so that loadPing's empty check on the child count starts from zero.
        contentPing.removeAllViews();
        // refresh is asynchronous, so initView first draws from the intent data, and the detail
        // response redraws everything when it arrives.
        refresh();
        initView();
        // A pull-up raises the page before loading; loadPing turns load-more off once a page comes
        // back empty.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                currentPage++;
                loadPing(currentPage);
            }
        });
        // First page load; for page 1, loadPing also clears contentPing.
        loadPing(currentPage);
    }

    /**
     * Posts the product id, and on success swaps data for the response map and redraws through
     * initView. The state-"6" check is repeated on the fresh response; on failure data keeps its
     * old contents and only a toast shows.
     */
    private void refresh() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", data.get("productId"));
        HttpUtil.doPost("product/productDetail.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    data = actionResult.getMapList();
                    if (data.get("productState") != null && data.get("productState").equals("6")) {
                        ProductInfoActivity.this.startActivity(putIntent(new Intent(ProductInfoActivity.this, ProductXiaJiaActivity.class), data));
                        finish();
                        return;
                    }
                    initView();
                } else {
                    showToast(actionResult.getMessage());
                }

            }
        });
    }

    /**
     * Opens the creator's page with createUserNo, the same id compared against the current user in
     * onCreate.
     */
    public void toUserPage(View view) {
        UserPageActivity.start(this, data.get("createUserNo"));
    }

    /**
     * Fetches details for the product's socialId and opens QQInfoActivity with the response map;
     * the listener is built with a loading message.
     */
    public void toQQDetail(View view) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("socialId", data.get("socialId"));
        HttpUtil.doPost("social/getSocialDetails.html", map, new OnHttpResultListener("正在获取圈圈详细信息...") {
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
     * Binds every header field from data and picks between video mode and image-pager mode from
     * productImg. It runs once from onCreate and again after each successful detail reload, so
     * each branch resets the visibility the other branch set.
     */
    private void initView() {
        ImageView imgHead = (ImageView) findViewById(R.id.imgHead);
        loaderHead.displayImage(data.get("createUserImg"), imgHead);

        ImageView imgHead2 = (ImageView) findViewById(R.id.imgHead2);
        loaderHead.displayImage(userInfo.getHeadPortrait(), imgHead2);

        ImageView imgSocial = (ImageView) findViewById(R.id.imgSocial);
        loader.displayImage(data.get("socialImg"), imgSocial);
        // A missing or unparsable transport price stays 0.0 and shows txtBaoYou; for example "0"
        // or null shows it, while "8.5" hides it.
        Double d = 0.0;
        try {
            d = Double.parseDouble(data.get("productTransportPrice"));
        } catch (Exception e) {
        }
        if (d <= 0) {
            findViewById(R.id.txtBaoYou).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.txtBaoYou).setVisibility(View.GONE);
        }

        setTextView(R.id.txtNickName, data.get("createUserName"));

        setTextView(R.id.txtUserDesc, ToolUtil.timeToStr(data.get("publishDay")) + "发布于" + data.get("createUserCity"));
        setTextView(R.id.txtPrice, data.get("productPrice"));
        setTextView(R.id.txtVisitCount, data.get("displayNum"));
        setTextView(R.id.txtProductTitle, data.get("productDes"));
        setTextView(R.id.txtSocialName, data.get("socialName"));
        setTextView(R.id.txtCommentNum, data.get("commentNum"));

        // Collect and praise state are read from the same data map, so a fresh detail response
        // resets both sets of icons.
        refreshCollect();
        refreshPraise();

        viewPager = ((CustViewPager) findViewById(R.id.viewPager));
        // Sets the pager height to the screen width, which gives a square image area.
        viewPager.getLayoutParams().height = ToolUtil.getScreentWidth(this);
        viewPagerNav = ((CustViewPagerNav) findViewById(R.id.viewPagerNav));
        // productImg is a JSON list of entries with url and urlType; the same list feeds either
        // the video player or the image pager.
        List<Map<String, String>> videos = ToolUtil.jsonToList(data.get("productImg"));
        // A single entry with urlType "2" switches the whole header to video mode.
        if (isVideo(videos)) {
            // In the loop, urlType "1" entries give the thumbnail and every other type gives the
            // video; when several match, the last one wins. For example,
            // [{urlType:1,url:a.jpg},{urlType:2,url:b.mp4}] gives thumb a.jpg and video b.mp4.
            String thumb = null, video = null;
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).get("urlType").equals("1")) {
                    thumb = videos.get(i).get("url");
                } else {
                    video = videos.get(i).get("url");
                }
            }
            // With no thumbnail entry, a local path is built from the video's file name under the
            // temp directory; for example, a video ending in clip.mp4 gives the temp path followed
            // by clip.mp4.jpg.
            if (ToolUtil.stringIsNull(thumb)) {
                File file = new File(video);
                String fileName = file.getName();
                thumb = PathUtil.getTempPath() + fileName + ".jpg";
            }
            contentVideo.setVisibility(View.VISIBLE);
            contentVideo.setUp(video, "");
            // A thumbnail that exists as a local file is loaded from disk; otherwise it is treated
            // as a remote URL, and a resize query asking for width 200 is appended.
            File f = new File(thumb);
            if (f.exists()) {
                // All four listener callbacks are empty; the file variant of displayImage is
                // called with a listener argument.
                loader.displayImageWithFile(thumb, contentVideo.thumbImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                loaderVideo.displayImage(thumb + "?x-oss-process=image/resize,w_200", contentVideo.thumbImageView);
            }
            // Clicks the player's start button in code once setup is done, and hides the image
            // header that the image branch shows.
            contentVideo.startButton.performClick();
            findViewById(R.id.contentImageHead).setVisibility(View.GONE);
        } else {
            // Clearing first keeps a second initView call from adding duplicate pages.
            imageViewList.clear();
            for (int i = 0; i < videos.size(); i++) {
                imageViewList.add(new PagerImageViewItem(this)
                        .setImage(loader, videos.get(i).get("url")));
            }
            // Any exception from viewPager.init is swallowed, and the nav indicator is still set
            // to the first page below.
            try {
                viewPager.init(imageViewList, new CustViewPager.OnPageListener() {
                    @Override
                    public void onPageSelected(int i) {
                        // Keeps the page indicator in step with the selected page, using the
                        // current list size.
                        viewPagerNav.setIndex(i, imageViewList.size());
                    }
                });
            } catch (Exception e) {

            }
            viewPagerNav.setIndex(0, imageViewList.size());
            findViewById(R.id.contentImageHead).setVisibility(View.VISIBLE);
            contentVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true at the first entry whose urlType is "2"; an empty list returns false and falls
     * into image mode with no pages.
     */
    private boolean isVideo(List<Map<String, String>> videos) {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).get("urlType").equals("2")) {
                return true;
            }
        }
        return false;
    }

    ///////////////////////卖家管理
    public void showManager(View view) {
        // The bottom menu gets the current data map; each callback either reloads the details or
        // closes the screen.
        MoreMenuProductBottomView moreMenuBottomView = new MoreMenuProductBottomView(baseActivity, data);
        moreMenuBottomView.setOnMenuListener(new MoreMenuProductBottomView.OnMenuListener() {
            @Override
            public void onUpdatePrice() {
                // After a price edit, the details are reloaded whatever the success flag says, so
                // the shown price comes from the server.
                new UpdatePriceView(baseActivity, data, new UpdatePriceView.OnUpdateListener() {
                    @Override
                    public void onUpdate(boolean success, Map<String, String> item) {
                        refresh();
                    }
                }).show();
            }

            @Override
            public void onDelete(Map<String, String> map) {
                // Deleting ends this screen with RESULT_CODE_REFRESH as its result.
                setResult(RESULT_CODE_REFRESH);
                ProductInfoActivity.this.finish();
            }

            @Override
            public void onRefresh(Map<String, String> map) {
                // Other changes also set the refresh result, but keep this screen open and reload
                // its details.
                setResult(RESULT_CODE_REFRESH);
                refresh();
            }
        });
        moreMenuBottomView.show();
    }


    ///////////////////////聊天
    public void toChat(View view) {
        ChatActivity.startByProduct(this, data);
    }

    //////////////////////////买
    public void toBuy(View view) {
        // Forwards the whole current data map as intent extras to the order confirmation screen.
        this.startActivity(putIntent(new Intent(this, OrderConfirmActivity.class), data));
    }

    ///////////////////////评论
    public void showMorePing(View view) {
        // If the clicked view carries no map tag, showPing posts a top-level comment.
        showPing(view);
    }

    ///////////////////////点赞
    private void refreshPraise() {
        ImageView img = (ImageView) findViewById(R.id.imgContentZan);
        TextView txt = (TextView) findViewById(R.id.txtContentZanCount);
        img.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_border_gray));
        txt.setText(data.get("praiseNum"));
        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
            img.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_zise));
        }
    }

    /**
     * Toggles the current user's like on the product: hasPraise "1" sends a cancel request, and
     * any other value sends a like. On success the count is adjusted locally instead of reloading
     * the details.
     */
    public void doPraise(View view) {
        if (isPraiseing)
            return;

        // Set before the request and cleared in the callback on both success and failure, so the
        // next tap goes through only after the server answers.
        isPraiseing = true;
        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("productId", data.get("productId"));
            HttpUtil.doPost("userPraise/cancelPraiseProduct.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        data.put("hasPraise", "0");
                        // An unreadable count is treated as 0 and the decrement is held at 0; for
                        // example "3" becomes "2", while "0" or non-numeric text becomes "0".
                        int count = 0;
                        try {
                            count = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        if (--count < 0) {
                            count = 0;
                        }
                        data.put("praiseNum", count + "");
                        refreshPraise();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("productId", data.get("productId"));
            HttpUtil.doPost("userPraise/praiseProduct.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        data.put("hasPraise", "1");
                        int count = 0;
                        try {
                            count = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        // Liking adds one to the parsed count; for example "3" becomes "4", and
                        // non-numeric text becomes "1".
                        count++;
                        data.put("praiseNum", count + "");
                        refreshPraise();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        }
    }

    /**
     * Same toggle as doPraise, but for one comment. It sends the commentId as a JSON body and
     * updates that comment's own map, the same object the row's listeners hold, so later taps see
     * the new state.
     */
    private void doPraiseComment(final View view, final Map<String, String> map) {
        if (isPraiseing)
            return;

        isPraiseing = true;
        if (map.get("hasPraise") != null && map.get("hasPraise").equals("1")) {
            Map<String, String> m2 = new HashMap<String, String>();
            m2.put("commentId", map.get("commentId"));
            HttpUtil.doPost("userPraise/cancelPraiseProductComment.html", ToolUtil.mapToJson(m2), new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        map.put("hasPraise", "0");
                        int count = 0;
                        try {
                            count = Integer.parseInt(map.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        if (--count < 0) {
                            count = 0;
                        }
                        map.put("praiseNum", count + "");
                        refreshPraiseComment(view, map);
                    } else {
                        showToast(actionResult.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        } else {
            Map<String, String> m2 = new HashMap<String, String>();
            m2.put("commentId", map.get("commentId"));
            HttpUtil.doPost("userPraise/praiseProductComment.html", ToolUtil.mapToJson(m2), new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        map.put("hasPraise", "1");
                        int count = 0;
                        try {
                            count = Integer.parseInt(map.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        count++;
                        map.put("praiseNum", count + "");
                        refreshPraiseComment(view, map);
                    } else {
                        showToast(actionResult.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        }
    }

    /**
     * Redraws a comment's like icon and count from its map, looking both up inside the given view.
     * The count is reparsed, so a missing or non-numeric value shows 0.
     */
    private void refreshPraiseComment(View view, Map<String, String> map) {
        ImageView img = (ImageView) view.findViewById(R.id.imgZan);
        TextView txt = (TextView) view.findViewById(R.id.txtZanCount);
        img.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_gray));
        int count = 0;
        try {
            count = Integer.parseInt(map.get("praiseNum"));
        } catch (Exception e) {
        }
        txt.setText(count + "");

        if (map.get("hasPraise") != null && map.get("hasPraise").equals("1")) {
            img.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_red));
        }
    }

    /**
     * Two collect icon and count pairs mirror the same hasCollect and collectNum fields; both are
     * reset to gray and turn red only when hasCollect is "1".
     */
    private void refreshCollect() {
        ImageView img1 = (ImageView) findViewById(R.id.imgCollect);
        ImageView img2 = (ImageView) findViewById(R.id.imgCollect2);
        TextView txt1 = (TextView) findViewById(R.id.txtCollectNum);
        TextView txt2 = (TextView) findViewById(R.id.txtCollectNum2);
        img1.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_gray_02));
        img2.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_gray_02));
        txt1.setText(data.get("collectNum"));
        txt2.setText(data.get("collectNum"));
        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {
            img1.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_red));
            img2.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_red));
        }
    }

    /**
     * Hands the favorite toggle to FavUtil with the data map and, on success, redraws both collect
     * pairs from data.
     */
    public void doCollect(View view) {
        FavUtil.doCollect(this, data, new FavUtil.OnFavListener() {
            @Override
            public void onResult(boolean success, Map<String, String> item) {
                if (success) {
                    item.putAll(item);
                    refreshCollect();
                }
            }
        });
    }

    /**
     * Opens the bottom input and posts a comment on this product. The tapped view's tag decides
     * the kind: a tag map with a commentId makes the post a reply to that comment, while no tag or
     * an empty commentId sends "0" for a top-level comment. On success, the same params map is
     * filled with the new id, the current user's name, the time and the avatar, and becomes the
     * new row's data.
     */
    public void showPing(final View view) {
        final Map<String, String> tagMap = (Map<String, String>) view.getTag();
        // The hint names the user being replied to when the tag map is non-empty; otherwise it
        // asks for a comment.
        showBottomInput("评论内容", tagMap != null && tagMap.size() > 0 ? "回复  " + tagMap.get("nickName") : "请输入评论内容", "评论", false, new OnInputListener() {
            @Override
            public void onInput(String s) {
                final Map<String, String> params = new HashMap<String, String>();
                if (tagMap != null && ToolUtil.stringNotNull(tagMap.get("commentId"))) {
                    params.put("commentId", tagMap.get("commentId"));
                } else {
                    params.put("commentId", "0");
                }
                params.put("content", s);
                params.put("productId", data.get("productId"));
                HttpUtil.doPost("userComment/addProductComment.html", ToolUtil.mapToJson(params), new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult actionResult) {
                        if (actionResult.isSuccess()) {
                            try {
                                // The comment counter is raised locally; if the stored count isn't
                                // a number, the exception skips both the update and the label.
                                int i = Integer.parseInt(data.get("commentNum"));
                                data.put("commentNum", (i + 1) + "");
                                setTextView(R.id.txtCommentNum, data.get("commentNum"));
                            } catch (Exception e) {
                            }
                            // The id returned by the server becomes the new row's commentId, so
                            // replying to the new row targets it.
                            params.put("commentId", actionResult.getMapList().get("id"));
                            params.put("nickName", userInfo.getNickName());
                            params.put("crtime", ToolUtil.getTime("yyyy-MM-dd HH:mm:ss", new Date()));
                            params.put("headPortrait", userInfo.getHeadPortrait());
                            // A reply is appended at the end of the nearest contentList. It is
                            // first searched under the tapped view's parent, then three levels up
                            // when that lookup finds nothing.
                            if (tagMap != null) {
                                LinearLayout linearLayout1 = (LinearLayout) (((View) view.getParent()).findViewById(R.id.contentList));
                                if (linearLayout1 == null) {
                                    linearLayout1 = (LinearLayout) (((View) (view.getParent().getParent().getParent())).findViewById(R.id.contentList));
                                }
                                addPingItemChild(-1, params, linearLayout1);
                            } else {
                                // A new top-level comment goes first in the list, at index 0; the
                                // first one takes the place of the empty placeholder.
                                if ("1".equals(data.get("commentNum"))) contentPing.removeAllViews();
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
     * Requests one page of comments, SysConstant.PAGE_LIMIT rows long; page 1 clears the list
     * first. A non-empty page appends rows, and an empty page shows the no-data view only when
     * nothing is listed yet and turns load-more off. A failure shows the no-data view, steps
     * currentPage back and shows a toast.
     */
    private void loadPing(final int page) {
        if (page == 1) {
            contentPing.removeAllViews();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("row", "" + SysConstant.PAGE_LIMIT);
        map.put("page", "" + page);
        map.put("productId", data.get("productId"));
        HttpUtil.doPost("userComment/getProductCommentList.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                // Ends the load-more spinner before any branch, so it stops on success and failure
                // alike.
                refreshLayout.finishLoadMore();
                if (actionResult.isSuccess()) {
                    if (actionResult.getResultList().size() > 0) {
                        addPingItem(actionResult.getResultList());
                    } else {
                        if (contentPing.getChildCount() <= 0) {
                            contentPing.addView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_03_diqiu, "还没有任何留言").createView());
                        }
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    contentPing.addView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_03_diqiu, "还没有任何留言").createView());
                    // Undoes the listener's increment. A failed first load takes currentPage to 0,
                    // so the next pull-up asks for page 1 again, which also clears the no-data
                    // view.
                    currentPage--;
                    showToast(actionResult.getMessage());
                }

            }
        });
    }

    /**
     * Appends each server comment at the end, in list order; a null or empty list adds nothing.
     */
    private void addPingItem(List<Map<String, String>> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                addPingItem(-1, list.get(i));
            }
        }
    }

    /**
     * Inflates one top-level comment row, binds the avatar, name, text and time, and inserts the
     * row into contentPing at index: -1 appends it, 0 puts it first. The row's map is stored as
     * the contentToDo tag, so a tap opens showPing as a reply to it, and the same map backs the
     * row's like toggle. Replies come from the childrenComment JSON field and are added as child
     * rows to this row's contentList.
     */
    private void addPingItem(int index, final Map<String, String> map) {
        View view = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render, null);
        view.findViewById(R.id.contentToDo).setTag(map);
        view.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPing(view);
            }
        });
        ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
        loaderHead.displayImage(map.get("headPortrait"), imgHead);

        setTextView(R.id.txtNickName, map.get("nickName"), view);
        setTextView(R.id.txtComment, map.get("content"), view);
        setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(map.get("crtime")), view);

        LinearLayout contentList = (LinearLayout) view.findViewById(R.id.contentList);
        contentList.removeAllViews();
        List<Map<String, String>> list = ToolUtil.jsonToList(map.get("childrenComment"));
        // contentLine is shown only when childrenComment has at least one entry.
        view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
        view.findViewById(R.id.contentLine).setVisibility(View.GONE);
        if (list.size() > 0) {
            view.findViewById(R.id.contentLine).setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                addPingItemChild(list.get(i), contentList);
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
        view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPraiseComment(v, map);
            }
        });
        // Sets the first like icon and count from the map before the row is added.
        refreshPraiseComment(view, map);
        contentPing.addView(view, index);
    }

    /**
     * Appends the reply at the end of the given list.
     */
    private void addPingItemChild(Map<String, String> map, LinearLayout contentList) {
        addPingItemChild(-1, map, contentList);
    }

    /**
     * Inflates a reply row showing nickName and commentNickName. Its contentToDo tag is the
     * reply's own map, so replying to a reply posts with that reply's commentId. Like taps pass
     * the tapped contentZan2 view to doPraiseComment, while the first redraw below uses the whole
     * row.
     */
    private void addPingItemChild(int index, final Map<String, String> map, LinearLayout contentList) {
        View view = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render2, null);
        view.findViewById(R.id.contentToDo).setTag(map);
        view.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPing(view);
            }
        });
        ImageView imgHead2 = (ImageView) view.findViewById(R.id.imgHead2);
        loaderHead.displayImage(map.get("headPortrait"), imgHead2);

        setTextView(R.id.txtNickName2, map.get("nickName"), view);
        setTextView(R.id.txtNickName3, map.get("commentNickName"), view);
        setTextView(R.id.txtCreateTime2, ToolUtil.timeToStr(map.get("crtime")), view);

        setTextView(R.id.txtComment2, map.get("content"), view);
        view.findViewById(R.id.contentZan2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                doPraiseComment(view2, map);
            }
        });
        refreshPraiseComment(view, map);
        // index -1 appends; replies loaded from childrenComment keep their server order.
        contentList.addView(view, index);
    }
}
