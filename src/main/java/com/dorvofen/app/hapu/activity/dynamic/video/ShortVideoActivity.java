/*
 * Plays one short video post and shows its author, counters and follow, praise and collect state.
 * onCreate takes only publishId from the intent and requests the post details. On success it
 * replaces the data map with the response and calls initView, which starts playback and fills the
 * screen. The data map is the screen's shared state. The follow, praise, collect and comment
 * handlers and the long-press menu change its string fields and then call the matching refresh
 * method, which redraws only from the map. If the detail request fails, the screen shows the
 * server message and closes.
 */
package com.dorvofen.app.hapu.activity.dynamic.video;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.view.MoreMenuBottomView;
import com.dorvofen.app.hapu.activity.main.view.MenuView;
import com.dorvofen.app.hapu.activity.qq.QQInfoActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.FavUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.util.ZanUtil;
import com.dorvofen.app.hapu.view.JCView;
import com.dorvofen.app.hapu.view.MoreMenuVideoView;
import com.dorvofen.app.hapu.view.ping.PingMoreView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

/**
 * 短视频
 */
public class ShortVideoActivity extends BaseActivity {
    /**
     * Starts as the intent extras and is then replaced by the detail response. Flags such as
     * hasFollow, hasPraise and hasCollect count as set only when equal to "1".
     */
    Map<String, String> data;
    /**
     * Read once at creation. showPing uses it to fill the new comment's nickname and avatar.
     */
    UserInfo userInfo;

    JCView contentVideo;
    AsyncLoader loader;
    AsyncLoader loaderHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userInfo = getCurrentUserInfo();

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));
        StatusBarCompat.cancelLightStatusBar(this);

        this.setContentView(R.layout.dynamic_video_short);

        loader = new AsyncLoader(this);
        // Separate loader for the round avatar images, with the default user head as placeholder.
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        data = getIntentData();

        contentVideo = findViewById(R.id.contentVideo);
        contentVideo.hasSound = true;

        Map<String, String> param = new HashMap<>();
        // The intent map only supplies the post id here. Every other field shown on screen comes
        // from the server response.
        param.put("publishId", data.get("publishId"));
        HttpUtil.doPost("publish/getPublishDetails.html", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                // A success flag alone is not enough: the response must also contain publishId,
                // otherwise it is handled like a failure and the activity finishes.
                if (result.isSuccess() && result.getMapList().containsKey("publishId")) {
                    // The whole map is replaced, so intent values such as publishId are from then
                    // on the server's copies.
                    ShortVideoActivity.this.data = result.getMapList();
                    // Copied because guanZhu, cancelGuanZhu and toUserPage read the author from
                    // "userNo", while the response names it authorUserNo.
                    ShortVideoActivity.this.data.put("userNo", ShortVideoActivity.this.data.get("authorUserNo"));
                    initView();
                } else {
                    showToast(result.getMessage());
                    finish();
                }
            }
        });

        // Registered before the detail response arrives. A long press in that window hands the
        // menu the intent map instead of the details.
        contentVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MoreMenuVideoView view = new MoreMenuVideoView(ShortVideoActivity.this, ShortVideoActivity.this.data);
                view.setOnMenuListener(new MenuView.OnMenuListener() {
                    @Override
                    public void onDelete(Map<String, String> data) {
                        finish();
                    }

                    @Override
                    public void onPingBi(Map<String, String> data) {
                        finish();
                    }

                    @Override
                    public void onCollect(Map<String, String> data) {
                        // The menu's map becomes the screen state, so the collect icon and count
                        // are redrawn from it.
                        ShortVideoActivity.this.data = data;
                        refreshCollect();
                    }
                });
                view.show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    private void initView() {
        // Runs only after data holds the detail response, since every field read here comes from
        // that map.
        loader.displayImage(data.get("publishImg"), contentVideo.thumbImageView);

        contentVideo.setUp(data.get("publishVideoUrl"), "");
        // Clicking the player's start button programmatically begins playback as soon as the
        // details load, without a user tap.
        contentVideo.startButton.performClick();

        setTextView(R.id.txtQQName, data.get("socialName"));
        setTextView(R.id.txtContent, data.get("publishContent"));

        // A missing or non-numeric readNum falls back to 0, so the label reads "0次播放" rather than
        // failing.
        int displayNum = 0;
        try {
            displayNum = Integer.parseInt(data.get("readNum"));
        } catch (Exception e) {
        }
        setTextView(R.id.txtDisplayNum, displayNum + "次播放");

        ImageView head = findViewById(R.id.imgQQHead);
        loaderHead.displayImage(data.get("socialImg"), head);

        head = findViewById(R.id.imgHead);
        loaderHead.displayImage(data.get("authorUserImg"), head);


        refreshPraise();
        refreshCollect();
        refreshGuanZhu();
        refreshPing();
    }

    //刷新评论数
    private void refreshPing() {
        setTextView(R.id.txtCommentNum, data.get("commentNum"));
    }

    //刷新关注
    private void refreshGuanZhu() {
        findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
        findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);

        // Any value other than "1", including a missing key, shows the follow button; only "1"
        // shows the followed state.
        if (data.get("hasFollow") == null || !data.get("hasFollow").equals("1")) {
            findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
        }
    }

    //关注
    public void guanZhu(View view) {
        Map<String, String> param = new HashMap<>();
        param.put("followUserNo", data.get("userNo"));

        HttpUtil.doPost("userFollow/addFollow.html", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // The local flag changes only after the server confirms the follow, so a
                    // failed request leaves the button as it was.
                    data.put("hasFollow", "1");
                    refreshGuanZhu();
                    showToast("关注成功");
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    //取消关注
    public void cancelGuanZhu(View view) {
        Map<String, String> param = new HashMap<>();
        param.put("followUserNo", data.get("userNo"));

        HttpUtil.doPost("userFollow/delFollow.html", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data.put("hasFollow", "0");
                    refreshGuanZhu();
                    showToast("已取消关注");
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    //刷新点赞
    private void refreshPraise() {
        ImageView imgContentZan = findViewById(R.id.imgContentZan);
        TextView txtContentZanCount = findViewById(R.id.txtContentZanCount);

        // The icon is reset to white first and turned purple only when hasPraise is "1", so an
        // unpraise clears the old state.
        imgContentZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_white));
        txtContentZanCount.setText(data.get("praiseNum"));

        if (data.get("hasPraise") == null || !data.get("hasPraise").equals("1")) {
        } else {
            imgContentZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_zise));
        }
    }

    //点赞
    public void doPraise(View view) {
        // The previous hasPraise value decides which way the local state flips after ZanUtil
        // reports success.
        ZanUtil.doPraise(this, data, new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean ok) {
                if (ok) {
                    //点赞
                    if (data.get("hasPraise") == null || !data.get("hasPraise").equals("1")) {
                        data.put("hasPraise", "1");

                        int priseNum = 0;
                        try {
                            priseNum = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        priseNum++;
                        data.put("praiseNum", priseNum + "");

                        refreshPraise();

                        Animation animation1 = AnimationUtils.loadAnimation(ShortVideoActivity.this.getContext(), R.anim.zan_scale);
                        findViewById(R.id.imgContentZan).startAnimation(animation1);
                    } else {
                        //已点赞
                        data.put("hasPraise", "0");

                        int priseNum = 0;
                        try {
                            priseNum = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception e) {
                        }

                        priseNum--;

                        // Keeps the count from going negative. For example, praiseNum "0" or
                        // unparsable becomes -1 here and is stored as "0".
                        if (priseNum < 0) {
                            priseNum = 0;
                        }

                        data.put("praiseNum", priseNum + "");
                        refreshPraise();
                    }
                } else {
                    showToast("操作失败");
                }
            }
        });
    }

    //刷新收藏
    private void refreshCollect() {
        ImageView imgContentCollect = findViewById(R.id.imgCollect);
        TextView txtContentCollectCount = findViewById(R.id.txtCollectNum);

        imgContentCollect.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_white));
        txtContentCollectCount.setText(data.get("collectNum"));

        if (data.get("hasCollect") == null || !data.get("hasCollect").equals("1")) {
        } else {
            imgContentCollect.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_red));
        }
    }

    //收藏
    public void doCollect(View view) {
        FavUtil.doCollectContent(this, data, new FavUtil.OnFavListener() {
            @Override
            public void onResult(boolean ok, Map<String, String> mapInfo) {
                // The toggle direction comes from mapInfo's hasCollect. "0" means the post was not
                // collected, so it is set to "1" and the count goes up by one. Any other value,
                // including a missing key, is treated as an uncollect, with the count lowered by
                // one and floored at 0. Example: collectNum "3" with hasCollect "0" becomes "4"
                // and "1".
                if (ok) {
                    int collectNum = 0;
                    try {
                        collectNum = Integer.parseInt(mapInfo.get("collectNum"));
                    } catch (Exception e) {
                    }

                    //收藏
                    if (mapInfo.get("hasCollect") != null && mapInfo.get("hasCollect").equals("0")) {
                        mapInfo.put("hasCollect", "1");
                        collectNum++;
                    } else {
                        //取消收藏
                        mapInfo.put("hasCollect", "0");
                        collectNum--;
                        if(collectNum < 0) {
                            collectNum = 0;
                        }
                    }
                    mapInfo.put("collectNum", "" + collectNum);
                    refreshCollect();
                } else {
                    baseActivity.showToast("操作失败");
                }
            }
        });
    }

    //跳转到QQ信息
    public void toQQInfo(View view) {
        QQInfoActivity.start(this, data.get("socialId"));
    }

    //用户页
    public void toUserPage(View view) {
        // If this screen was opened from the author's user page, finishing returns there instead
        // of opening another copy of the same page on the back stack.
        String preCls = getIntent().getStringExtra("preCls");
        if (preCls != null && preCls.equals(UserPageActivity.class.getName())) {
            finish();
        } else {
            UserPageActivity.start(this, data.get("userNo"));
        }
    }

    //评论更多
    public void showMorePing(View view) {
        showBottomView(new PingMoreView(this, data).create());
    }

    //更多菜单
    public void showMoreMenu(View view) {
        new MoreMenuBottomView(this, data).show();
    }

    //分享
    public void showShare(View view) {
        new MoreMenuBottomView(this, data).showShareMenu();
    }

    //评论
    public void showPing(View view) {
        this.showBottomInput("评论内容", "请输入评论内容", "评论", false, new BaseActivity.OnInputListener() {
            @Override
            public void onInput(String content) {
                Map<String, String> param = new HashMap<>();
                param.put("commentId", "0");
                param.put("content", content);
                param.put("publishId", data.get("publishId"));

                HttpUtil.doPost("userComment/addComment.html", param, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            // After the server accepts the comment, the request map is filled out
                            // with the new id, the current user's name and avatar, and the local
                            // time, so it holds a full comment record.
                            param.put("commentId", result.getMapList().get("id"));
                            param.put("nickName", userInfo.getNickName());
                            param.put("crtime", ToolUtil.getTime("yyyy-MM-dd HH:mm:ss", new Date()));
                            param.put("headPortrait", userInfo.getHeadPortrait());

                            // A missing or non-numeric commentNum is treated as 0, so the first
                            // comment shows "1".
                            int commentNum = 0;
                            try {
                                commentNum = Integer.parseInt(data.get("commentNum"));
                            } catch (Exception e) {
                            }

                            commentNum++;
                            data.put("commentNum", commentNum + "");

                            refreshPing();

                            showToast("评论成功");
                        } else {
                            showToast(result.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases all players, so the video stops and frees its resources when the screen is
        // destroyed.
        JzvdStd.releaseAllVideos();
    }
}
