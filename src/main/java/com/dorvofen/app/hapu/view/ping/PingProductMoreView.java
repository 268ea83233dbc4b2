/*
 * Builds a scrollable panel of comments for one product and wires posting, replying and praising.
 * create() inflates the layout, sets the shared fields (loader, contentPing, refreshLayout,
 * userInfo) and requests page 1, so it must run before any other method. loadPing pages through
 * the server list, and addPingItem turns each comment into a row with its replies nested via
 * addPingItemChild. Every row's tap target carries its comment map as a tag, which showPing reads
 * to decide between a reply and a new comment. doPraiseComment edits the same maps in place, and
 * refreshPraiseComment redraws from them.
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

/**
 * data must hold productId and commentNum, and every view field stays null until create runs.
 */
public class PingProductMoreView {


    BaseActivity baseActivity;
    Map<String, String> data;
    /**
     * Incremented before each load-more request and decremented when that request fails, so the
     * next load-more retries the same page.
     */
    int currentPage = 1;
    LinearLayout contentPing;
    AsyncLoader loader;
    UserInfo userInfo;
    /**
     * Static, so one flag covers every instance: while any praise request is pending, praise taps
     * on all panels are ignored.
     */
    static boolean isPraiseing = false;
    SmartRefreshLayout refreshLayout;

    public PingProductMoreView(BaseActivity baseActivity, Map<String, String> data) {
        this.baseActivity = baseActivity;
        this.data = data;
    }

    public View create() {
        this.userInfo = baseActivity.getCurrentUserInfo();
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        View inflate = baseActivity.getLayoutInflater().inflate(R.layout.public_ping_more_view, null);

        // Shows commentNum as passed in; adding comments later does not change this text.
        baseActivity.setTextView(R.id.txtTotalCount, data.get("commentNum") + "条评论", inflate);

        contentPing = (LinearLayout) inflate.findViewById(R.id.contentPing);
        contentPing.removeAllViews();
        refreshLayout = (SmartRefreshLayout) inflate.findViewById(R.id.refreshLayout);

        inflate.findViewById(R.id.btnPing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPing(v);
            }
        });

        inflate.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
            }
        });


        //这里加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request; loadPing's failure branch undoes it.
                currentPage++;
                loadPing(currentPage);
            }
        });
        // The initial request is page 1, which also clears contentPing.
        loadPing(currentPage);
        return inflate;
    }

    /**
     * 添加或取消单个评论点赞
     */
    private void doPraiseComment(final View view, final Map<String, String> item) {
        // Drops a tap that arrives while an earlier praise or cancel request has not yet answered.
        if (isPraiseing) {
            return;
        }
        isPraiseing = true;
        // Only the exact value "1" counts as already praised; null or any other value sends a new
        // praise instead.
        if (item.get("hasPraise") != null && item.get("hasPraise").equals("1")) {
            //取消点赞
            Map<String, String> map = new HashMap<>();
            map.put("commentId", item.get("commentId"));
            HttpUtil.doPost("userPraise/cancelPraiseComment.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult data) {
                    if (data.isSuccess()) {
                        item.put("hasPraise", "0");
                        // An unparsable or missing praiseNum leaves 0, e.g. null gives 0, then -1,
                        // which is clamped back to 0; "5" becomes "4".
                        int intCount = 0;
                        try {
                            intCount = Integer.parseInt(item.get("praiseNum"));
                        } catch (Exception exception) {
                        }
                        --intCount;
                        if (intCount < 0) {
                            intCount = 0;
                        }
                        item.put("praiseNum", intCount + "");
                        // view is the tapped praise view, so the icon and count lookups search
                        // inside it.
                        refreshPraiseComment(view, item);
                    } else {
                        showToast(data.getMessage());
                    }
                    // Cleared in both the success and failure paths so later taps are accepted
                    // again.
                    isPraiseing = false;
                }
            });
        } else {
            //点赞
            Map<String, String> map = new HashMap<>();
            map.put("commentId", item.get("commentId"));
            HttpUtil.doPost("userPraise/praiseComment.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult data) {
                    if (data.isSuccess()) {
                        item.put("hasPraise", "1");
                        int intCount = 0;
                        try {
                            intCount = Integer.parseInt(item.get("praiseNum"));
                        } catch (Exception exception) {
                        }
                        // Example: "5" becomes "6"; an unparsable count starts from 0 and becomes
                        // "1".
                        ++intCount;
                        item.put("praiseNum", intCount + "");
                        refreshPraiseComment(view, item);
                    } else {
                        showToast(data.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        }
    }

    private void refreshPraiseComment(View view, Map<String, String> item) {

        ImageView imgZan = (ImageView) view.findViewById(R.id.imgZan);
        TextView txtZanCount = (TextView) view.findViewById(R.id.txtZanCount);
        // Gray is set first and red only overrides it when praised, so a row that was just
        // un-praised switches back to gray.
        imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
        int nums = 0;
        try {
            nums = Integer.parseInt(item.get("praiseNum"));
        } catch (Exception exception) {
        }
        txtZanCount.setText(nums + "");
        if (item.get("hasPraise") != null && item.get("hasPraise").equals("1")) {
            //已经点赞过了
            imgZan.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.deng_red));
        }
    }

    /**
     * A view whose tag is a comment map posts a reply to that comment; an untagged view, such as
     * the header button, posts a top-level comment.
     */
    public void showPing(final View v) {

        //看看是不是回复评论ID
        final Map<String, String> tagMap = (Map<String, String>) v.getTag();
        String placeHolder;

        if (tagMap != null && tagMap.size() > 0) {
            placeHolder = "回复  " + tagMap.get("nickName");
        } else {
            placeHolder = "请输入评论内容";
        }

        baseActivity.showBottomInput("评论内容", placeHolder, "评论", false, new BaseActivity.OnInputListener() {
            @Override
            public void onInput(String data) {
                final Map<String, String> commentMap = new HashMap<>();
                // commentId "0" marks a top-level comment; otherwise the tagged comment's id is
                // sent as the parent.
                if (tagMap != null && ToolUtil.stringNotNull(tagMap.get("commentId"))) {
                    commentMap.put("commentId", tagMap.get("commentId"));
                } else {
                    commentMap.put("commentId", "0");
                }
                commentMap.put("content", data);
                commentMap.put("productId", PingProductMoreView.this.data.get("productId"));
                HttpUtil.doPost("userComment/addProductComment.html", commentMap, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult data) {
                        if (data.isSuccess()) {
                            // The parent id is replaced with the id the server returns, so a later
                            // reply to the new row targets the new comment itself.
                            commentMap.put("commentId", data.getMapList().get("id"));
                            commentMap.put("nickName", PingProductMoreView.this.userInfo.getNickName());
                            commentMap.put("crtime", ToolUtil.getTime("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis())));
                            commentMap.put("headPortrait", PingProductMoreView.this.userInfo.getHeadPortrait());
                            if (tagMap != null) {
                                // Looks for contentList in the tapped view's parent first and,
                                // failing that, in the subtree three levels up.
                                LinearLayout contentList = (LinearLayout) ((View) v.getParent()).findViewById(R.id.contentList);
                                if (contentList == null) {
                                    contentList = (LinearLayout) ((View) v.getParent().getParent().getParent()).findViewById(R.id.contentList);
                                }
                                // A reply is appended at the end of the found reply list.
                                addPingItemChild(-1, commentMap, contentList);
                            } else {
                                // A new top-level comment is inserted at index 0 so it appears
                                // first.
                                addPingItem(0, commentMap);
                            }
                        } else {
                            showToast(data.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * 加载评论
     */
    private void loadPing(int page) {

        //如果是第一页先清空
        if (page == 1) {
            // Page 1 starts from an empty list, also removing any earlier no-data placeholder.
            contentPing.removeAllViews();
        }

        Map<String, String> map = new HashMap<>();
        // row is the page size and page the one-based page number.
        map.put("row", SysConstant.PAGE_LIMIT + "");
        map.put("page", page + "");
        map.put("productId", data.get("productId"));

        HttpUtil.doPost("userComment/getProductCommentList.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult data) {
                // Called before any branch so the load-more indicator stops whatever the outcome.
                refreshLayout.finishLoadMore();
                if (data.isSuccess()) {
                    if (data.getResultList().size() > 0) {
                        addPingItem(data.getResultList());
                        // Returning here skips the placeholder check once items have been added.
                        return;
                    } else {
                        // An empty page turns load-more off for the rest of this panel's life.
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // Rolls the page back so the failed page is requested again on the next
                    // load-more.
                    currentPage--;
                    showToast(data.getMessage());
                }

                // The placeholder is added only when no rows exist, e.g. an empty page 1 or a
                // failed first load.
                if (contentPing.getChildCount() <= 0) {
                    contentPing.addView(new NoDataViewManager(baseActivity, R.drawable.icon_no_data_02, "暂无评论").createView());
                }

            }
        });

    }

    /**
     * 添加到contentPing中去
     */
    private void addPingItem(List<Map<String, String>> items) {
        // A null or empty list adds nothing.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Map<String, String> item = items.get(i);
                addPingItem(-1, item);
            }
        }
    }

    /**
     * index -1 appends the row; 0 puts it at the top of contentPing.
     */
    private void addPingItem(int index, final Map<String, String> map) {
        View inflate = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render, null);

        // The comment map becomes the tag, so tapping the row opens showPing as a reply to this
        // comment.
        inflate.findViewById(R.id.contentToDo).setTag(map);
        inflate.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPing(v);
            }
        });

        final ImageView imgHead = (ImageView) inflate.findViewById(R.id.imgHead);
        loader.displayImage(map.get("headPortrait"), imgHead);
        baseActivity.setTextView(R.id.txtNickName, map.get("nickName"), inflate);

        baseActivity.setTextView(R.id.txtComment, map.get("content"), inflate);
        baseActivity.setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(map.get("crtime")), inflate);

        //设置评论列表子栏目视图
        LinearLayout contentList = (LinearLayout) inflate.findViewById(R.id.contentList);
        contentList.removeAllViews();
        // childrenComment is a JSON string turned into a list of maps; its size is read directly
        // below.
        List<Map<String, String>> commentList = ToolUtil.jsonToList(map.get("childrenComment"));
        inflate.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
        inflate.findViewById(R.id.contentLine).setVisibility(View.GONE);

        if (commentList.size() > 0) {
            // The divider is shown only when at least one reply exists.
            inflate.findViewById(R.id.contentLine).setVisibility(View.VISIBLE);
            for (int i = 0; i < commentList.size(); i++) {
                addPingItemChild(commentList.get(i), contentList);
            }
            if (commentList.size() >= 4) {
                inflate.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
            }
        }


        inflate.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看更多回复

            }
        });

        //点赞按钮
        inflate.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own map is passed, so the praise toggle writes into the same map this
                // row was built from.
                doPraiseComment(v, map);
            }
        });

        // Draws the praise icon and count from the map's current values.
        refreshPraiseComment(inflate, map);

        contentPing.addView(inflate, index);
    }

    /**
     * Appends the reply at the end of the given layout.
     */
    private void addPingItemChild(Map<String, String> item, LinearLayout layout) {
        addPingItemChild(-1, item, layout);
    }

    /**
     * Builds a reply row; index -1 appends, and it shows the replier's name and, in txtNickName3,
     * commentNickName.
     */
    private void addPingItemChild(int index, final Map<String, String> item, LinearLayout layout) {
        View inflate = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render2, null);

        // Tagging the reply with its map lets a tap on a reply open showPing aimed at that reply.
        inflate.findViewById(R.id.contentToDo).setTag(item);
        inflate.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPing(v);
            }
        });

        final ImageView imgHead = (ImageView) inflate.findViewById(R.id.imgHead2);
        loader.displayImage(item.get("headPortrait"), imgHead);
        baseActivity.setTextView(R.id.txtNickName2, item.get("nickName"), inflate);
        baseActivity.setTextView(R.id.txtNickName3, item.get("commentNickName"), inflate);
        baseActivity.setTextView(R.id.txtCreateTime2, ToolUtil.timeToStr(item.get("crtime")), inflate);
        baseActivity.setTextView(R.id.txtComment2, item.get("content"), inflate);


        inflate.findViewById(R.id.contentZan2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPraiseComment(v, item);
            }
        });
        // The whole reply row is passed here, so the initial praise state is found inside this
        // row.
        refreshPraiseComment(inflate, item);
        layout.addView(inflate, index);
    }


    /**
     * All rows are inflated with the host activity's inflater.
     */
    private LayoutInflater getLayoutInflater() {
        return baseActivity.getLayoutInflater();
    }

    private void showToast(String msg) {
        baseActivity.showToast(msg);
    }

}
