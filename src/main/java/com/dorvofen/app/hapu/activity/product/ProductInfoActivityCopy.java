/*
 * Shows one product's detail page. It starts from the map passed in the launch intent, draws it at
 * once, then replaces it with the server's product detail and draws it again. The shared data map
 * feeds the page actions: the owner-only management menu, buy, chat, praise and comments; the
 * praise handlers change it in place before redrawing. Media is shown either as a square image
 * pager or, when any media entry has urlType "2", as a video player with a cover image. Comments
 * load page by page into contentPing through SmartRefreshLayout's load-more. Each comment row can
 * be praised or replied to, and new comments are added locally once the server accepts them.
 */
package com.dorvofen.app.hapu.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorvofen.app.hapu.util.PathUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.view.CustViewPagerNav;
import com.dorvofen.app.hapu.view.JCView;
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

public class ProductInfoActivityCopy extends BaseActivity {


    /**
     * The three loaders differ by the placeholder drawable each is built with: product and comment
     * images, the video cover, and user heads.
     */
    AsyncLoader loader;
    AsyncLoader loaderVideo;
    AsyncLoader loaderHead;
    CustViewPager viewPager;
    CustViewPagerNav viewPagerNav;
    List<BaseView> imageViewList = new ArrayList<>();
    /**
     * Product fields as strings keyed by server names. It starts as the intent extras and is
     * replaced whole by refresh(), so handlers that read it when they run always see the latest
     * map.
     */
    Map<String, String> data;

    JCView contentVideo;

    UserInfo userInfo;

    LinearLayout contentPing;
    SmartRefreshLayout refreshLayout;
    /**
     * Comment page number, starting at 1. It is raised before each load-more and lowered in
     * loadPing when the request fails, so the next pull asks for the same page again.
     */
    int currentPage = 1;
    /**
     * Result handed to the calling screen after a delete or refresh from the manager menu.
     */
    public final static int RESULT_CODE_REFRESH = 2232111;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_info);

        userInfo = getCurrentUserInfo();

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);


        data = getIntentData();


        findViewById(R.id.btnBuy).setVisibility(View.GONE);
        findViewById(R.id.btnManager).setVisibility(View.GONE);
        // getUserId() must not be null here. A missing createUserNo makes equals return false, so
        // the page then shows buy and chat as for someone else's product.
        if (userInfo.getUserId().equals(data.get("createUserNo"))) {//发布者是自己
            findViewById(R.id.btnManager).setVisibility(View.VISIBLE);
            findViewById(R.id.btnChat).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btnBuy).setVisibility(View.VISIBLE);
            findViewById(R.id.btnChat).setVisibility(View.VISIBLE);


        }


        contentVideo = findViewById(R.id.contentVideo);
        contentVideo.setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.refreshLayout);
        contentPing = findViewById(R.id.contentPing);
        contentPing.removeAllViews();

        // refresh() only posts the request. initView() runs right after with the intent data so
        // the page is filled before the server answers, and it runs again when the answer arrives.
        refresh();

        initView();


        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                currentPage++;
                loadPing(currentPage);
            }
        });

        // Page 1 also clears contentPing inside loadPing.
        loadPing(currentPage);


    }

    private void refresh() {

        Map<String, String> params = new HashMap<>();
        params.put("productId", data.get("productId"));
        // On success the map is replaced and redrawn, so keys that only the intent carried are
        // dropped. On failure the intent data stays on screen and a toast shows the server
        // message.
        HttpUtil.doPost("product/productDetail.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data = result.getMapList();
                    initView();
                } else {
                    showToast(result.getMessage());
                }
            }
        });


    }

    public void toUserPage(View v) {
        // The poster's user number comes from the current data map.
        UserPageActivity.start(this, data.get("createUserNo"));
    }

    public void toQQDetail(View v) {


        Map<String, String> params = new HashMap<>();
        params.put("socialId", data.get("socialId"));
        // Fetches the social detail with a progress message, then opens QQInfoActivity with the
        // returned map. Nothing opens if the request fails.
        HttpUtil.doPost("social/getSocialDetails.html", params, new OnHttpResultListener("正在获取圈圈详细信息...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    QQInfoActivity.start(getContext(), result.getMapList());
                } else {
                    showToast(result.getMessage());
                }
            }
        });

    }


    /**
     * Safe to call more than once, as onCreate and refresh() both do. Every field is set again,
     * and the image page list is cleared before it is rebuilt, so pages are not added twice.
     */
    private void initView() {
        ImageView imgHead = findViewById(R.id.imgHead);
        loaderHead.displayImage(data.get("createUserImg"), imgHead);

        ImageView imgHead2 = findViewById(R.id.imgHead2);
        loaderHead.displayImage(data.get("createUserImg"), imgHead2);


        ImageView imgSocial = findViewById(R.id.imgSocial);
        loader.displayImage(data.get("socialImg"), imgSocial);

        setTextView(R.id.txtNickName, data.get("createUserName"));
        // Joins the formatted publish time with the poster's city into one line.
        setTextView(R.id.txtUserDesc, ToolUtil.timeToStr(data.get("publishDay")) + "发布于"
                + data.get("createUserCity"));

        setTextView(R.id.txtPrice, data.get("productPrice"));
        setTextView(R.id.txtVisitCount, "浏览" + data.get("displayNum"));

        setTextView(R.id.txtProductTitle, data.get("productName"));

        setTextView(R.id.txtSocialName, data.get("socialName"));

        setTextView(R.id.txtContentZanCount, data.get("praiseNum"));
        setTextView(R.id.txtCommentNum, data.get("commentNum"));
        setTextView(R.id.txtCollectNum, data.get("collectNum"));


        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Makes the pager as tall as the screen is wide, so images show in a square area.
        params.height = ToolUtil.getScreentWidth(this);


        viewPagerNav = (CustViewPagerNav) findViewById(R.id.viewPagerNav);


        // productImg holds a JSON list of maps. Each entry must carry urlType, because it is
        // compared with equals here and in isVideo.
        List<Map<String, String>> imgList = ToolUtil.jsonToList(data.get("productImg"));
        if (isVideo(imgList)) {

            String videoImg = null;
            String videoUrl = null;

            // Entries with urlType "1" become the cover, and any other entry overwrites videoUrl.
            // With several video entries, the last one wins.
            for (int i = 0; i < imgList.size(); i++) {
                if (imgList.get(i).get("urlType").equals("1")) {
                    videoImg = imgList.get(i).get("url");


                } else {
                    videoUrl = imgList.get(i).get("url");

                }


            }


            // With no cover, a local name is built from the video file name. For example,
            // ".../clip.mp4" becomes the temp path plus "clip.mp4.jpg".
            if (ToolUtil.stringIsNull(videoImg)) {

                String tempFileName = (new File(videoUrl)).getName();
                String imgTempPicFile = PathUtil.getTempPath() + tempFileName + ".jpg";
                videoImg = imgTempPicFile;

            }


            contentVideo.setVisibility(View.VISIBLE);
            contentVideo.setUp(videoUrl, "");


            File picVideoFile = new File(videoImg);
            // The cover comes from the local file when one exists at that path; otherwise it is
            // loaded through the network loader.
            if (picVideoFile.exists()) {//文件存在，采用本地文件显示

                loader.displayImageWithFile(videoImg, contentVideo.thumbImageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {//文件不存在，采用云端文件直接显示

                int imageWidth = 200;
                // Adds a resize query with width 200 to the cover URL, so a small thumbnail is
                // asked for instead of the full image.
                loaderVideo.displayImage(videoImg + "?x-oss-process=image/resize,w_" + imageWidth, contentVideo.thumbImageView);


            }


            // Clicks the player's start button from code, so the video starts as soon as the page
            // is drawn.
            contentVideo.startButton.performClick();

            // The video branch hides the image pager header; the image branch below shows it again
            // and hides the video.
            findViewById(R.id.contentImageHead).setVisibility(View.GONE);


        } else {
            imageViewList.clear();
            for (int i = 0; i < imgList.size(); i++) {
                imageViewList.add(new PagerImageViewItem(this).setImage(loader, imgList.get(i).get("url")));
            }


            // Errors from pager setup are ignored. The nav indicator is still set below from the
            // list size.
            try {
                viewPager.init(imageViewList, new CustViewPager.OnPageListener() {
                    @Override
                    public void onPageSelected(int index) {
                        viewPagerNav.setIndex(index, imageViewList.size());

                    }
                });
            } catch (Exception ex) {

            }
            // Starts the indicator at the first page. With three images it shows index 0 of 3, and
            // page changes update it through the listener above.
            viewPagerNav.setIndex(0, imageViewList.size());
            findViewById(R.id.contentImageHead).setVisibility(View.VISIBLE);
            contentVideo.setVisibility(View.GONE);
        }


    }


    /**
     * Returns true at the first entry with urlType "2". An empty list returns false, so initView
     * builds a pager with no pages.
     */
    private boolean isVideo(List<Map<String, String>> list) {

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("urlType").equals("2")) {
                return true;
            }
        }

        return false;

    }


    public void showManager(View v) {

        // The menu gets the current data map. Its callbacks decide whether this page closes or
        // reloads.
        MoreMenuProductBottomView menuView = new MoreMenuProductBottomView(baseActivity, data);
        menuView.setOnMenuListener(new MoreMenuProductBottomView.OnMenuListener() {
            @Override
            public void onDelete(Map<String, String> data) {
                // After a delete the caller is told to reload, and this page closes.
                setResult(RESULT_CODE_REFRESH);
                finish();
            }

            @Override
            public void onRefresh(Map<String, String> data) {
                // Sets the same result, but the page stays open and reloads its detail.
                setResult(RESULT_CODE_REFRESH);
                refresh();

            }

            @Override
            public void onUpdatePrice() {
                UpdatePriceView updatePriceView = new UpdatePriceView(baseActivity, data, new UpdatePriceView.OnUpdateListener() {
                    @Override
                    public void onUpdate(boolean isDel, Map<String, String> data) {


                        // Reloads the detail after a price change. No result code is set on this
                        // path.
                        refresh();
                    }
                });
                updatePriceView.show();
            }
        });
        menuView.show();

    }

    public void toChat(View v) {
        ChatActivity.startByProduct(this, data);

    }

    public void toBuy(View v) {
        // The current product map is copied into the intent extras for the order confirmation
        // screen.
        startActivity(putIntent(new Intent(this, OrderConfirmActivity.class), data));
    }


    public void showMorePing(View v) {
        // Passes its own view on. If that view has no map tag, showPing treats the input as a new
        // top-level comment.
        showPing(v);
    }


    /**
     * Static, so the flag is shared by every instance of this activity. It blocks a second comment
     * praise while one request is pending and is only used by doPraiseComment.
     */
    static boolean isPraiseing = false;

    private void refreshPraise() {
        ImageView imgContentZan = findViewById(R.id.imgContentZan);
        TextView txtContentZanCount = findViewById(R.id.txtContentZanCount);

        // Resets the icon to gray first, so undoing a praise switches it back; red is applied only
        // when hasPraise is "1".
        imgContentZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_gray));
        txtContentZanCount.setText(data.get("praiseNum"));

        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
            imgContentZan.setImageDrawable(getResources().getDrawable(R.drawable.deng_red));
        }


    }

    public void doPraise(View v) {

        // A product praise toggles on the current hasPraise value: "1" cancels it, and anything
        // else, including missing, adds it. The map is changed only after the server agrees.
        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {

            Map<String, String> params = new HashMap<>();
            params.put("productId", data.get("productId"));
            HttpUtil.doPost("userPraise/cancelPraiseProduct.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {

                    if (result.isSuccess()) {

                        data.put("hasPraise", "0");

                        // An unparsable or missing count counts as 0 and the result is clamped at
                        // 0. For example, "3" becomes "2", and a missing value becomes "0", not
                        // "-1".
                        int commentNum = 0;
                        try {
                            commentNum = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception ex) {
                        }
                        commentNum--;
                        if (commentNum < 0) {
                            commentNum = 0;
                        }
                        data.put("praiseNum", commentNum + "");
                        refreshPraise();
                    } else {
                        showToast(result.getMessage());
                    }

                }
            });

        } else {

            Map<String, String> params = new HashMap<>();
            params.put("productId", data.get("productId"));
            HttpUtil.doPost("userPraise/praiseProduct.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {

                    if (result.isSuccess()) {

                        data.put("hasPraise", "1");

                        // Same parsing as above without a lower bound. For example, "3" becomes
                        // "4", and a missing value becomes "1".
                        int commentNum = 0;
                        try {
                            commentNum = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception ex) {
                        }
                        commentNum++;
                        data.put("praiseNum", commentNum + "");
                        refreshPraise();

                    } else {
                        showToast(result.getMessage());
                    }

                }
            });


        }

    }


    /**
     * The item is the map tagged on that comment row, so changes here also change what the row's
     * reply tag and later redraws see. The view is the clicked praise area and is used to redraw
     * its icon and count.
     */
    private void doPraiseComment(final View view, final Map<String, String> item) {

        if (isPraiseing) {
            return;
        }

        isPraiseing = true;

        if (item.get("hasPraise") != null && item.get("hasPraise").equals("1")) {

            Map<String, String> params = new HashMap<>();
            params.put("commentId", item.get("commentId"));
            HttpUtil.doPost("userPraise/cancelPraiseComment.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {

                    if (result.isSuccess()) {
                        item.put("hasPraise", "0");

                        int commentNum = 0;
                        try {
                            commentNum = Integer.parseInt(item.get("praiseNum"));
                        } catch (Exception ex) {
                        }
                        commentNum--;
                        if (commentNum < 0) {
                            commentNum = 0;
                        }
                        item.put("praiseNum", commentNum + "");


                        refreshPraiseComment(view, item);

                    } else {
                        showToast(result.getMessage());
                    }
                    // Cleared on both success and failure, so the next tap works again once any
                    // response arrives.
                    isPraiseing = false;
                }
            });

        } else {


            Map<String, String> params = new HashMap<>();
            params.put("commentId", item.get("commentId"));
            HttpUtil.doPost("userPraise/praiseComment.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {

                    if (result.isSuccess()) {


                        item.put("hasPraise", "1");

                        int commentNum = 0;
                        try {
                            commentNum = Integer.parseInt(item.get("praiseNum"));
                        } catch (Exception ex) {
                        }
                        commentNum++;

                        item.put("praiseNum", commentNum + "");
                        refreshPraiseComment(view, item);


                    } else {
                        showToast(result.getMessage());
                    }
                    isPraiseing = false;
                }
            });


        }

    }

    /**
     * Needs imgZan and txtZanCount inside the given view. Both the full row and the clicked praise
     * area are passed here.
     */
    private void refreshPraiseComment(View view, Map<String, String> item) {
        ImageView imgZan = view.findViewById(R.id.imgZan);
        TextView txtZanCount = view.findViewById(R.id.txtZanCount);

        imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_gray));

        int commentNum = 0;
        try {
            commentNum = Integer.parseInt(item.get("praiseNum"));
        } catch (Exception ex) {
        }
        // Writes the parsed number, so a missing or malformed count shows as "0".
        txtZanCount.setText(commentNum + "");

        if (item.get("hasPraise") != null && item.get("hasPraise").equals("1")) {
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.deng_red));
        }
    }


    public void showPing(View view) {
        // The tag is the comment map set by addPingItem or addPingItemChild. Views without a tag
        // give null, which means a new top-level comment.
        final Map<String, String> tagMap = (Map<String, String>) view.getTag();

        String placeholder = "";
        if (null != tagMap && tagMap.size() > 0) {
            placeholder = "回复  " + tagMap.get("nickName");
        } else {
            placeholder = "请输入评论内容";
        }


        showBottomInput("评论内容", placeholder, "评论", false, new OnInputListener() {
            @Override
            public void onInput(String val) {

                final Map<String, String> map = new HashMap<String, String>();

                // A commentId of "0" marks a top-level comment; otherwise the new comment replies
                // to the tagged one.
                if (tagMap != null && ToolUtil.stringNotNull(tagMap.get("commentId"))) {
                    map.put("commentId", tagMap.get("commentId"));
                } else {
                    map.put("commentId", "0");
                }

                map.put("content", val);
                map.put("productId", data.get("productId"));

                // This request sends the map as a JSON string, unlike the other calls, which pass
                // the map.
                HttpUtil.doPost("userComment/addProductComment.html", ToolUtil.mapToJson(map), new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            // The posted map is then filled with the new id, the current user and
                            // the local time, so the new row can itself be praised and replied to.
                            map.put("commentId", result.getMapList().get("id"));
                            map.put("nickName", userInfo.getNickName());
                            map.put("crtime", ToolUtil.getTime("yyyy-MM-dd HH:mm:ss", new Date()));
                            map.put("headPortrait", userInfo.getHeadPortrait());
                            if (tagMap != null) {//回复某人的
                                // Finds the reply list for the clicked row. It first looks in the
                                // clicked view's parent and otherwise three levels up, which
                                // depends on how the two row layouts are nested.
                                LinearLayout contentList = ((View) view.getParent()).findViewById(R.id.contentList);
                                if (null == contentList) {
                                    contentList = ((View) view.getParent().getParent().getParent()).findViewById(R.id.contentList);
                                }
                                // Replies go at the end of that row's reply list.
                                addPingItemChild(-1, map, contentList);
                            } else {
                                // A new top-level comment goes at the top, above loaded pages.
                                addPingItem(0, map);
                            }

                        } else {
                            showToast(result.getMessage());
                        }

                    }
                });
            }
        });


    }


    private void loadPing(int pageIndex) {


        // Page 1 starts the list again from empty; later pages are appended after the rows already
        // loaded.
        if (pageIndex == 1) {
            contentPing.removeAllViews();
        }

        Map<String, String> params = new HashMap<>();

        params.put("row", SysConstant.PAGE_LIMIT + "");
        params.put("page", pageIndex + "");
        params.put("productId", data.get("productId"));
        HttpUtil.doPost("userComment/getProductCommentList.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {

                // Stops the load-more spinner before the result is checked, so it also stops on
                // failure.
                refreshLayout.finishLoadMore();

                if (result.isSuccess()) {
                    final List<Map<String, String>> resultList = result.getResultList();
                    if (resultList.size() > 0) {
                        addPingItem(resultList);
                    } else {
                        // An empty page turns load-more off. Nothing in this class turns it back
                        // on.
                        refreshLayout.setEnableLoadMore(false);
                    }

                } else {
                    currentPage--;
                    showToast(result.getMessage());
                }

            }
        });

    }

    /**
     * Adds rows in server order, each appended at the end.
     */
    private void addPingItem(List<Map<String, String>> list) {
        if (list != null && list.size() > 0) {


            for (int i = 0; i < list.size(); i++) {
                addPingItem(-1, list.get(i));
            }


        }

    }

    private void addPingItem(int index, final Map<String, String> map) {
        // Each top-level row holds its own reply list (contentList) and praise area.
        View render = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render, null);
        // The map is stored as the tag so showPing can reply to this comment and read its author's
        // nickName.
        render.findViewById(R.id.contentToDo).setTag(map);
        render.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPing(view);
            }
        });

        ImageView imgHead = render.findViewById(R.id.imgHead);
        loader.displayImage(map.get("headPortrait"), imgHead);
        setTextView(R.id.txtNickName, map.get("nickName"), render);
        setTextView(R.id.txtComment, map.get("content"), render);
        setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(map.get("crtime")), render);

        LinearLayout contentList = render.findViewById(R.id.contentList);
        contentList.removeAllViews();

        // Replies arrive embedded as JSON in childrenComment and are drawn under the row straight
        // away.
        List<Map<String, String>> cmtList = ToolUtil.jsonToList(map.get("childrenComment"));

        render.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
        render.findViewById(R.id.contentLine).setVisibility(View.GONE);

        if (cmtList.size() > 0) {
            // The separator line shows only when there is at least one reply.
            render.findViewById(R.id.contentLine).setVisibility(View.VISIBLE);

            for (int i = 0; i < cmtList.size(); i++) {
                addPingItemChild(cmtList.get(i), contentList);
            }


            if (cmtList.size() >= 4) {
                render.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
            }
        }


        render.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        render.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPraiseComment(v, map);
            }
        });


        // Draws the initial praise icon and count for the row before it is added.
        refreshPraiseComment(render, map);
        // An index of -1 appends to the end, and 0 puts the row first.
        contentPing.addView(render, index);
    }

    private void addPingItemChild(Map<String, String> map, LinearLayout contentList) {
        addPingItemChild(-1, map, contentList);
    }

    private void addPingItemChild(int index, final Map<String, String> map, LinearLayout contentList) {
        // A reply row uses its own layout and ids. Its tag and click handler let replies to
        // replies go through showPing as well.
        View render = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render2, null);
        render.findViewById(R.id.contentToDo).setTag(map);
        render.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPing(view);
            }
        });

        ImageView imgHead2 = render.findViewById(R.id.imgHead2);
        loader.displayImage(map.get("headPortrait"), imgHead2);
        setTextView(R.id.txtNickName2, map.get("nickName"), render);
        // A second name, read from commentNickName, is shown next to the reply author's nickname.
        setTextView(R.id.txtNickName3, map.get("commentNickName"), render);
        setTextView(R.id.txtCreateTime2, ToolUtil.timeToStr(map.get("crtime")), render);
        setTextView(R.id.txtComment2, map.get("content"), render);

        // Praising a reply passes the clicked contentZan2, so that view must also contain imgZan
        // and txtZanCount.
        render.findViewById(R.id.contentZan2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPraiseComment(v, map);
            }
        });

        refreshPraiseComment(render, map);
        // Added to the given parent reply list; -1 appends.
        contentList.addView(render, index);
    }


}
