/*
 * Builds and runs a comment panel for one publication described by the data map. create inflates
 * the panel, wires its buttons and requests page 1. It must run first, because it sets the loader,
 * list container, refresh layout and user info that every other method uses. Pages of comments
 * from the server become rows in contentPing, each with its replies rendered from a JSON field.
 * Tapping a row opens an input to reply to it, and a successful post is shown by inserting a
 * locally built row instead of reloading. Praise taps toggle the praise state on the server and
 * then rewrite the row's map and icons.
 */
package com.dorvofen.app.hapu.view.ping;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingMoreView {

    BaseActivity baseActivity;

    /**
     * Placeholder added to contentPing when a load leaves it empty; kept so a newly posted comment
     * can remove it again.
     */
    View noDataView = null;

    LinearLayout contentPing;

    AsyncLoader loader;

    SmartRefreshLayout refreshLayout;

    Map<String, String> data;

    /**
     * Page last requested. It is raised before each load-more and lowered again when that request
     * fails, so the next attempt asks for the same page.
     */
    int currentPage = 1;

    UserInfo userInfo;

    public PingMoreView(BaseActivity baseActivity, Map<String, String> data) {
        this.baseActivity = baseActivity;
        this.data = data;
    }

    public View create() {

        userInfo = baseActivity.getCurrentUserInfo();

        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        View view = baseActivity.getLayoutInflater().inflate(R.layout.public_ping_more_view, null);


        // The key is joined as a string, so a missing "commentNum" shows the text "null" before
        // the suffix.
        baseActivity.setTextView(R.id.txtTotalCount,
                data.get("commentNum") + "条评论", view);


        contentPing = (LinearLayout) view.findViewById(R.id.contentPing);
        contentPing.removeAllViews();
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);


        // showPing treats a view whose tag is not a non-empty map as the start of a new top-level
        // comment.
        view.findViewById(R.id.btnPing).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(v);
                    }
                }
        );


        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
            }
        });


        // Each pull-up asks for the next page; loadPing stops further pulls once a page comes back
        // empty.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                currentPage++;
                loadPing(currentPage);
            }
        });

        loadPing(currentPage);

        return view;
    }

    /**
     * Static, so it is shared by every PingMoreView. A second praise tap anywhere is ignored until
     * the pending request's callback clears it, whether that request succeeded or failed.
     */
    static boolean isPraiseing = false;

    /**
     * The view is the tapped praise container and is passed to refreshPraiseComment, which looks
     * up the icon and count inside it. The item map is updated in place, so later taps on the same
     * row see the new state.
     */
    private void doPraiseComment(final View view, final Map<String, String> item) {
        if (isPraiseing) {
            return;
        }
        isPraiseing = true;

        // "1" means the user already praised the comment, so the tap cancels it; a missing key or
        // any other value sends a new praise.
        if (item.get("hasPraise") != null &&
                item.get("hasPraise").equals("1")) {
            Map<String, String> params = new HashMap<>();
            params.put("commentId", item.get("commentId"));
            HttpUtil.doPost("userPraise/cancelPraiseComment.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        item.put("hasPraise", "0");
                        // Example: praiseNum "3" becomes "2". A missing or unparsable value starts
                        // at 0, drops to -1 and is clamped back to 0.
                        int praiseCount = 0;
                        try {
                            praiseCount = Integer.parseInt(item.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        praiseCount--;
                        if (praiseCount < 0) {
                            praiseCount = 0;
                        }
                        item.put("praiseNum", "" + praiseCount);
                        refreshPraiseComment(view, item);
                    } else {
                        showToast(actionResult.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("commentId", item.get("commentId"));
            HttpUtil.doPost("userPraise/praiseComment.html", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        item.put("hasPraise", "1");

                        // Example: praiseNum "3" becomes "4"; a missing or unparsable value starts
                        // at 0 and becomes "1".
                        int praiseCount = 0;
                        try {
                            praiseCount = Integer.parseInt(item.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        praiseCount++;
                        item.put("praiseNum", "" + praiseCount);
                        refreshPraiseComment(view, item);
                    } else {
                        showToast(actionResult.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        }
    }

    /**
     * Renders the praise count and icon from the map, and is called both when a row is built and
     * after each praise toggle.
     */
    private void refreshPraiseComment(View view, Map<String, String> item) {
        // Some items carry the praise state under "isPraise"; copy it to "hasPraise"
        if (item.containsKey("isPraise") && !item.containsKey("hasPraise")) {
            item.put("hasPraise", item.get("isPraise"));
        }

        ImageView imgZan = (ImageView) view.findViewById(R.id.imgZan);
        TextView txtZanCount = (TextView) view.findViewById(R.id.txtZanCount);
        // The gray icon is set first so that a row switching from praised to not praised loses its
        // red icon; only "1" turns it red again.
        imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
        int praiseCount = 0;
        try {
            praiseCount = Integer.parseInt(item.get("praiseNum"));
        } catch (Exception e) {

        }
        txtZanCount.setText("" + praiseCount);
        if (item.get("hasPraise") != null &&
                item.get("hasPraise").equals("1")) {
            imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_red));
        }

    }


    /**
     * The tapped view's tag decides the target. A non-empty map makes this a reply titled with
     * that comment's nickName, and its commentId becomes the parent id. Otherwise the parent id is
     * "0", meaning a top-level comment.
     */
    public void showPing(View v) {
        final View view = v;
        // Unchecked cast; a tag that is not a map would throw here.
        final Map<String, String> tagMap = (Map<String, String>) v.getTag();
        String title = "请输入评论内容";
        if (tagMap != null && tagMap.size() > 0) {
            title = "回复  " + tagMap.get("nickName");
        }

        baseActivity.showBottomInput("评论内容", title, "评论", false,
                new BaseActivity.OnInputListener() {

                    @Override
                    public void onInput(String value) {
                        Map<String, String> params = new HashMap<>();

                        if (tagMap != null && ToolUtil.stringNotNull(tagMap.get("commentId"))) {
                            params.put("commentId", tagMap.get("commentId"));
                        } else {
                            params.put("commentId", "0");
                        }

                        params.put("content", value);
                        // publishId comes from the panel's data map, so every comment posted here
                        // belongs to the same publication.
                        params.put("publishId", data.get("publishId"));

                        HttpUtil.doPost("userComment/addComment.html", params, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult actionResult) {
                                if (actionResult.isSuccess()) {
                                    // The request map is reused as the new row's data. Adding the
                                    // server id, the user's own nickname and head portrait, and
                                    // the current time gives it the keys addPingItem and
                                    // addPingItemChild read.
                                    params.put("commentId",
                                            actionResult.getMapList().get("id"));
                                    params.put("nickName", userInfo.getNickName());
                                    params.put("crtime", ToolUtil.getTime("yyyy-MM-dd HH:mm:ss", new Date()));
                                    params.put("headPortrait", userInfo.getHeadPortrait());
                                    if (tagMap != null) {

                                        // Reply list sits near the tapped view; look further up when not found
                                        LinearLayout contentList = (LinearLayout) ((View) view.getParent()).findViewById(R.id.contentList);
                                        if (contentList == null) {
                                            contentList = (LinearLayout) ((View) view.getParent().getParent().getParent()).findViewById(R.id.contentList);
                                        }

                                        // Index -1 appends the reply after the existing replies of
                                        // that comment.
                                        addPingItemChild(-1, params, contentList);
                                    } else {
                                        // Index 0 puts the new top-level comment at the top of the
                                        // list.
                                        addPingItem(0, params);
                                    }
                                    // The first comment posted into an empty list must remove the
                                    // placeholder, or both would show.
                                    if (noDataView != null) {
                                        contentPing.removeView(noDataView);
                                        noDataView = null;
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
     * Page 1 clears the list first, so a reload or a retry of the first page does not duplicate
     * rows. The request asks for PAGE_LIMIT rows of the given page for this publication.
     */
    private void loadPing(int page) {
        if (page == 1) {
            contentPing.removeAllViews();
        }

        Map<String, String> params = new HashMap<>();
        params.put("row", "" + SysConstant.PAGE_LIMIT);
        params.put("page", "" + page);
        params.put("publishId", data.get("publishId"));
        HttpUtil.doPost("userComment/getCommentList.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                // Called before the result check so the load-more spinner stops on success and
                // failure alike.
                refreshLayout.finishLoadMore();
                if (actionResult.isSuccess()) {
                    List<Map<String, String>> items = actionResult.getResultList();

                    // A non-empty page is appended and returns early, skipping the placeholder
                    // check. An empty page disables load-more because no later page is expected.
                    if (items.size() > 0) {
                        addPingItem(items);
                        return;
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // Example: if page 3 fails, currentPage falls back to 2 and the next pull asks
                    // for 3 again. If page 1 fails, it becomes 0 and the next pull asks for page
                    // 1, which clears the list first.
                    currentPage--;
                    showToast(actionResult.getMessage());
                }

                // The placeholder is added only when the list is still empty after an empty or
                // failed page.
                if (contentPing.getChildCount() <= 0) {
                    noDataView = new NoDataViewManager(baseActivity,
                            R.drawable.icon_no_data_02, "暂无评论").createView();
                    contentPing.addView(noDataView);
                }
            }
        });
    }

    /**
     * Appends each item in the order the server returned it.
     */
    private void addPingItem(List<Map<String, String>> items) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                addPingItem(-1, items.get(i));
            }
        }
    }

    /**
     * Builds one top-level row. Index -1 appends it and 0 puts it first. The map is stored as the
     * tag of contentToDo so that tapping the row replies to this comment.
     */
    private void addPingItem(int index, final Map<String, String> params) {
        View view = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render, null);

        view.findViewById(R.id.contentToDo).setTag(params);
        view.findViewById(R.id.contentToDo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(v);
                    }
                }
        );

        ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
        loader.displayImage(params.get("headPortrait"), imgHead);

        baseActivity.setTextView(R.id.txtNickName, params.get("nickName"), view);

        baseActivity.setTextView(R.id.txtComment, params.get("content"), view);

        baseActivity.setTextView(R.id.txtCreateTime,
                ToolUtil.timeToStr(params.get("crtime")), view);

        LinearLayout contentList = (LinearLayout) view.findViewById(R.id.contentList);
        contentList.removeAllViews();


        // Replies arrive as a JSON string in "childrenComment"; the size call below needs
        // jsonToList to return a list rather than null.
        List<Map<String, String>> childrenParams = ToolUtil.jsonToList(params.get("childrenComment"));

        view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
        view.findViewById(R.id.contentLine).setVisibility(View.GONE);

        if (childrenParams.size() > 0) {
            // The separator line is shown only when the comment has at least one reply.
            view.findViewById(R.id.contentLine).setVisibility(View.VISIBLE);
            for (int i = 0; i < childrenParams.size(); i++) {
                addPingItemChild(childrenParams.get(i), contentList);
            }

            if (childrenParams.size() >= 4) {
                view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.btnViewHuiFu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );

        // The clicked container, not the whole row, is passed on, so the praise refresh looks up
        // the icon and count inside it.
        view.findViewById(R.id.contentZan).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doPraiseComment(v, params);
                    }
                }
        );

        // Sets the initial praise display and copies "isPraise" into "hasPraise" for items that
        // only carry the former.
        refreshPraiseComment(view, params);

        contentPing.addView(view, index);
    }

    /**
     * Appends the reply at the end of the given list.
     */
    private void addPingItemChild(final Map<String, String> params, LinearLayout contentList) {
        addPingItemChild(-1, params, contentList);
    }

    /**
     * Builds one reply row inside a parent comment's contentList. Its tag makes a tap on the reply
     * open a reply aimed at this reply's own commentId. It also shows the "commentNickName" value
     * next to the author's nickname.
     */
    private void addPingItemChild(int index, final Map<String, String> params, LinearLayout contentList) {
        View view = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render2, null);

        view.findViewById(R.id.contentToDo).setTag(params);
        view.findViewById(R.id.contentToDo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(v);
                    }
                }
        );

        ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead2);
        loader.displayImage(params.get("headPortrait"), imgHead);

        baseActivity.setTextView(R.id.txtNickName2, params.get("nickName"), view);

        baseActivity.setTextView(R.id.txtNickName3, params.get("commentNickName"), view);

        baseActivity.setTextView(R.id.txtCreateTime2,
                ToolUtil.timeToStr(params.get("crtime")), view);

        baseActivity.setTextView(R.id.txtComment2, params.get("content"), view);

        view.findViewById(R.id.contentZan2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 在这里做赞的逻辑
                        doPraiseComment(v, params);
                    }
                }
        );
        // Same praise rendering as top-level rows, applied to the reply's own map.
        refreshPraiseComment(view, params);
        contentList.addView(view, index);
    }

    private LayoutInflater getLayoutInflater() {
        return baseActivity.getLayoutInflater();
    }

    private void showToast(String msg) {
        baseActivity.showToast(msg);
    }
}
