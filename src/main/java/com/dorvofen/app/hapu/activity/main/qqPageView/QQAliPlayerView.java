/*
 * Renders one short-video page item: a texture surface, a cover image, the author and
 * social-circle avatars, the title and play count, and a column of follow, praise, comment,
 * collect and share controls, all driven by the string map given to setData. onCreate inflates the
 * layout and calls initView, which binds text, images and click handlers from that map and then
 * runs the refresh methods so each icon, count and button matches flags such as hasFollow,
 * hasPraise and hasCollect. Follow, praise and collect actions send a request, write the new flag
 * and count back into the map on success, and redraw from it. Playback belongs to the host
 * activity, which must implement IVideoInterface; pause and resume are forwarded to its player.
 */
package com.dorvofen.app.hapu.activity.main.qqPageView;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.IVideoInterface;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.activity.dynamic.view.MoreMenuBottomView;
import com.dorvofen.app.hapu.activity.main.QQActivity2;
import com.dorvofen.app.hapu.activity.main.view.MenuView;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.FavUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.util.ZanUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.MoreMenuVideoView;
import com.dorvofen.app.hapu.view.ping.PingMoreView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QQAliPlayerView extends BaseView {

    /**
     * Item fields keyed by server names such as userNo, title, praiseNum and hasFollow; every
     * refresh method reads from it, and the actions write their new flags and counts back into it.
     */
    Map<String, String> data;
    Map<String, String> social;

    ImageView imgHead;
    /**
     * First entry of the social map's socialUser list, filled by setSocial; it stays null until a
     * parse succeeds.
     */
    Map<String, String> socialUser;
    AsyncLoader loader;
    public ImageView imgCover;
    /**
     * Avatar loader with the default head drawable as placeholder, used for the author, social and
     * socialUser images.
     */
    AsyncLoader loaderHead;
    public TextureView mTextureView;
    public ImageView imgPlay;
    BaseActivity baseActivity;

    /**
     * Parsed from the item's videoPackage JSON; null or empty means the package bar stays hidden.
     */
    Map<String,String> videoPackage;

    public QQAliPlayerView(Context context) {
        super(context);
        // The context is cast once here, so a context that is not a BaseActivity fails at
        // construction with ClassCastException.
        baseActivity = (BaseActivity) context;
    }

    /**
     * Must be called before onCreate, because initView reads data at once and has no null check on
     * the map itself.
     */
    public QQAliPlayerView setData(Map<String, String> data) {
        this.data = data;

        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before initView, which uses it for the avatars; setSocial also uses it, so
        // setSocial has to run after onCreate.
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_list_player_view, this);
        initView();
        // Inside ShortVideoActivity2 the title block is hidden.
        if (baseActivity instanceof ShortVideoActivity2) {
            findViewById(R.id.contentTitle).setVisibility(GONE);
        }
    }

    private void initView() {
        // Hidden first so the bar only shows when a package is parsed; onRefresh reruns initView,
        // so this also clears a bar left from earlier data.
        findViewById(R.id.contentVideoPackage).setVisibility(GONE);
        videoPackage = ToolUtil.jsonToMap(data.get("videoPackage"));

        if(videoPackage != null && videoPackage.size() > 0)
        {
            // The item's video count is copied into the package map because
            // QQAliVideoPackageBottomView builds its page tabs from the package's sumOfVideo.
            if(data.containsKey("sumOfVideo"))
                videoPackage.put("sumOfVideo",data.get("sumOfVideo"));
            findViewById(R.id.contentVideoPackage).setVisibility(VISIBLE);
            setTextView(R.id.txtPackageName, videoPackage.get("title"));
            setTextView(R.id.txtVideoCount, videoPackage.get("sumOfVideo"));
            findViewById(R.id.contentVideoPackage).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // userNo is added at click time; each page of the bottom sheet sends it as a
                    // request parameter.
                    videoPackage.put("userNo",data.get("userNo"));
                    new QQAliVideoPackageBottomView(baseActivity,videoPackage).show();
                }
            });
        }


        imgZhu = findViewById(R.id.imgZhu);
        // ifAbsorbed equal to "1" shows imgZhu and starts its frame animation; any other value, or
        // none, hides it. The background must be an AnimationDrawable or the cast fails.
        if (data.get("ifAbsorbed") != null && data.get("ifAbsorbed").equals("1")) {
            imgZhu.setVisibility(VISIBLE);
            AnimationDrawable a = (AnimationDrawable) imgZhu.getBackground();
            a.start();
        } else {
            imgZhu.setVisibility(GONE);
        }

        imgHead = (ImageView) findViewById(R.id.imgHead);

        mTextureView = (TextureView) findViewById(R.id.list_player_textureview);
        imgCover = (ImageView) findViewById(R.id.imgCover);
        loader = new AsyncLoader(getContext());
        imgPlay = (ImageView) findViewById(R.id.imgPlay);


        ImageView imgSocial = (ImageView) findViewById(R.id.imgSocial);
        loaderHead.displayImage(data.get("socialImg"), imgSocial);

        loaderHead.displayImage(data.get("userImg"), imgHead);
        loader.displayImage(data.get("imgUrl"), imgCover);

        setTextView(R.id.txtDesc, data.get("title"));
        setTextView(R.id.txtNickName, data.get("userName"));
        // The raw displayNum string is shown followed by the play-count suffix.
        setTextView(R.id.txtDisplayNum, data.get("displayNum") + "次播放");

        imgHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPageActivity.start(getContext(), data.get("userNo"));
            }
        });
        findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                guanZhu(view);
            }
        });
        findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelGuanZhu(view);
            }
        });
        findViewById(R.id.contentPraise).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doPraise(view);
            }
        });
        findViewById(R.id.contentPing).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                View item = new PingMoreView(baseActivity, data).create();
                baseActivity.showBottomView(item);
            }
        });
        findViewById(R.id.contentCollect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doCollect(view);

            }
        });
        findViewById(R.id.contentShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(view);
            }
        });
        // Run after the listeners are set so every control starts in the state stored in data.
        refreshPraise();
        refreshCollect();
        refreshGuanZhu();
        refreshPing();

        findViewById(R.id.contentQQHead).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showQQAnim();
            }
        });

        // Long press opens the video menu; only onCollect acts, taking the menu's map as the new
        // data and redrawing the collect state.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MoreMenuVideoView more = new MoreMenuVideoView(baseActivity, data);
                more.setOnMenuListener(new MenuView.OnMenuListener() {
                    @Override
                    public void onPingBi(Map<String, String> data) {

                    }

                    @Override
                    public void onCollect(Map<String, String> data) {
                        QQAliPlayerView.this.data = data;
                        refreshCollect();
                    }

                    @Override
                    public void onDelete(Map<String, String> data) {

                    }
                });
                more.show();


                // Returning false reports the long press as not handled.
                return false;
            }
        });
    }

    /**
     * Posts the item's socialId with a page size of 12 as a JSON body; on success the returned
     * list feeds QQRelationAnimView, otherwise a failure toast is shown.
     */
    private void showQQAnim() {
        Map<String, String> param = new HashMap<>();
        param.put("id", data.get("socialId"));
        param.put("pageSize", "12");

        HttpUtil.doPost("socialRecommend/socialRec.html", ToolUtil.mapToJson(param), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    new QQRelationAnimView(baseActivity, result.getResultList()).show();
                } else {
                    baseActivity.showToast("获取推荐圈圈失败");
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        initView();
        refreshGuanZhu();
    }

    private void refreshPing() {
        setTextView(R.id.txtCommentNum, data.get("commentNum"));
    }

    /**
     * Both buttons are hidden first, so exactly one ends up visible: hasFollow "1" shows the
     * followed button, and anything else, null included, shows the follow button.
     */
    private void refreshGuanZhu() {
        findViewById(R.id.btnGuanZhuNo).setVisibility(GONE);
        findViewById(R.id.btnGuanZhuYes).setVisibility(GONE);
        if (data.get("hasFollow") != null && data.get("hasFollow").equals("1")) {
            findViewById(R.id.btnGuanZhuYes).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.btnGuanZhuNo).setVisibility(VISIBLE);
        }

    }

    /**
     * Follows the item's author. On success every QQPagerView in the host QQActivity2 adapter
     * whose data has the same userNo also gets hasFollow "1" and is refreshed, so other pages by
     * that author change too; baseActivity must be a QQActivity2 for the cast here.
     */
    public void guanZhu(View view) {
        Map<String, String> bean = new HashMap<>();
        bean.put("followUserNo", data.get("userNo"));

        HttpUtil.doPost("userFollow/addFollow.html", bean, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    //关注,也要修改其它样式
                    List<BaseView> views = ((QQActivity2) baseActivity).adapter.views;
                    for (int i = 0; i < views.size(); i++) {
                        // Views that are not QQPagerView, or whose data lacks userNo, throw inside
                        // this try and are skipped.
                        try {
                            QQPagerView item = (QQPagerView) ((QQActivity2) baseActivity).adapter.views.get(i);

                            Map<String, String> data2 = ((QQPagerView) item).getData();

                            if (data2.get("userNo").equals(data.get("userNo"))) {
                                data2.put("hasFollow", "1");
                                ((QQPagerView) item).setModel(data2);
                                ((QQPagerView) item).onRefresh();
                            }
                        } catch (Exception ex) {

                        }
                    }

                    // This view's own map is updated after the loop, then its buttons redrawn.
                    data.put("hasFollow", "1");
                    refreshGuanZhu();
                    showToast("关注成功");
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }
    /**
     * Mirror of guanZhu: posts to the unfollow endpoint and on success sets hasFollow to "0" on
     * this item and on every pager page by the same author.
     */
    public void cancelGuanZhu(View view) {
        Map<String, String> bean = new HashMap<>();
        bean.put("followUserNo", data.get("userNo"));

        HttpUtil.doPost("userFollow/delFollow.html", bean, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    //关注,也要修改其它样式
                    List<BaseView> views = ((QQActivity2) baseActivity).adapter.views;
                    for (int i = 0; i < views.size(); i++) {
                        try {
                            QQPagerView item = (QQPagerView) ((QQActivity2) baseActivity).adapter.views.get(i);
                            Map<String, String> data2 = ((QQPagerView) item).getData();

                            if (data2.get("userNo").equals(data.get("userNo"))) {
                                data2.put("hasFollow", "0");
                                ((QQPagerView) item).setModel(data2);
                                ((QQPagerView) item).onRefresh();

                            }
                        } catch (Exception ex) {

                        }
                    }

                    data.put("hasFollow", "0");
                    refreshGuanZhu();
                    showToast("已取消关注");
                } else {
                    showToast(result.getMessage());
                }

            }
        });
    }

    /**
     * The icon is reset to the white drawable before the check, so a reused view drops an earlier
     * purple state; praiseNum is shown as stored.
     */
    private void refreshPraise() {
        ImageView imgContentZan = (ImageView) findViewById(R.id.imgContentZan);
        TextView txtContentZanCount = (TextView) findViewById(R.id.txtContentZanCount);
        imgContentZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_white));
        txtContentZanCount.setText(data.get("praiseNum"));

        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
            imgContentZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_zise));
        }
    }

    /**
     * ZanUtil sends the request; on success the flag is toggled and the count moved by one.
     * Example: hasPraise "1" with praiseNum "5" becomes "0" and "4"; hasPraise "0" with "5"
     * becomes "1" and "6" and plays the scale animation.
     */
    public void doPraise(View view) {
        ZanUtil.doPraise(baseActivity, data, new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
                        data.put("hasPraise", "0");
                        int praiseNum = 0;
                        // A missing or unparseable count is treated as 0, so an unpraise yields 0
                        // and a praise yields 1.
                        try {
                            praiseNum = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception ex) {
                        }
                        praiseNum--;
                        // Clamped so an unpraise never stores a negative count.
                        if (praiseNum < 0) praiseNum = 0;
                        data.put("praiseNum", "" + praiseNum);
                        refreshPraise();
                    } else {
                        data.put("hasPraise", "1");


                        int praiseNum = 0;
                        try {
                            praiseNum = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception ex) {
                        }
                        praiseNum++;
                        data.put("praiseNum", "" + praiseNum);

                        refreshPraise();
                        findViewById(R.id.imgContentZan).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zan_scale));

                    }
                } else {
                    baseActivity.showToast("操作失败");
                }

            }
        });
    }

    /**
     * Same reset-then-highlight pattern as refreshPraise: white icon by default, red when
     * hasCollect is "1".
     */
    private void refreshCollect() {
        ImageView imgCollect = (ImageView) findViewById(R.id.imgCollect);
        TextView txtCollectNum = (TextView) findViewById(R.id.txtCollectNum);
        imgCollect.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_white));
        txtCollectNum.setText(data.get("collectNum"));

        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {
            imgCollect.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_red));
        }
    }

    /**
     * FavUtil sends the request and passes back the map to change. On success hasCollect "0"
     * becomes "1" with the count up by one; any other value, null included, becomes "0" with the
     * count down by one, clamped at 0. Example: "0" and "7" gives "1" and "8".
     */
    public void doCollect(View view) {
        FavUtil.doCollectContent(baseActivity, data, new FavUtil.OnFavListener() {
            @Override
            public void onResult(boolean result, Map<String, String> fav) {
                if (result) {
                    int collectNum = 0;
                    try {
                        collectNum = Integer.parseInt(fav.get("collectNum"));
                    } catch (Exception ex) {
                    }
                    if (fav.get("hasCollect") != null && fav.get("hasCollect").equals("0")) {

                        fav.put("hasCollect", "1");

                        collectNum = collectNum + 1;
                    } else {
                        fav.put("hasCollect", "0");
                        collectNum--;
                        if (collectNum < 0) collectNum = 0;
                    }
                    fav.put("collectNum", "" + collectNum);
                    refreshCollect();
                } else {
                    baseActivity.showToast("操作失败");
                }
            }
        });
    }

    public void showMoreMenu(View view) {
        new MoreMenuBottomView(baseActivity, data).show();

    }

    /**
     * Opens the same bottom menu as showMoreMenu but straight in its share mode.
     */
    public void showShare(View view) {
        new MoreMenuBottomView(baseActivity, data).showShareMenu();
    }

    /**
     * Stores the social map and takes the first entry of its socialUser JSON list; null input, bad
     * JSON or an empty list throws inside the try and is ignored, leaving socialUser unchanged.
     */
    public void setSocial(Map<String, String> social) {

        this.social = social;
        try {
            socialUser = ToolUtil.jsonToList(social.get("socialUser")).get(0);
        } catch (Exception ex) {

        }
        // When a social user is known, the head image is replaced with that user's avatar; imgHead
        // and loaderHead come from onCreate, so it must have run.
        if (socialUser != null) {
            loaderHead.displayImage(socialUser.get("userImg"), imgHead);
            refreshGuanZhu();
        }
    }

    View imgZhu;

    @Override
    public void onPause() {
        super.onPause();
        // The host must implement IVideoInterface; the player is shared through the activity, so
        // this pauses whatever it is playing.
        IVideoInterface vif = (IVideoInterface) baseActivity;
        vif.getPlayer().pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IVideoInterface vif = (IVideoInterface) baseActivity;
        // Restarts the activity's shared player when the page becomes active again.
        vif.getPlayer().start();
    }
}
