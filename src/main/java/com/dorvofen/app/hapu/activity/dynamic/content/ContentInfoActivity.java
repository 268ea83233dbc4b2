/*
 * Shows one published post with its author, text, images, counters and a threaded comment list,
 * and lets the user praise, collect, comment and reply. onCreate first fills the screen from the
 * launching intent's map. It then asks the server for the full post and redraws from the response,
 * so initView and initTextBackground reset every view they touch before setting it. The map `data`
 * is both the display source and the state that the praise handler edits before calling the
 * matching refresh method. Comments load page by page into contentPing through loadPing, and each
 * row keeps its comment map as the tag of its contentToDo view, which showPing reads to choose
 * between a new comment and a reply.
 */
package com.dorvofen.app.hapu.activity.dynamic.content;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultDynamicAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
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
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.view.CustViewPagerNav;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.PagerImageViewItem;
import com.dorvofen.app.hapu.view.button.circular.progress.CircularProgressButton;
import com.dorvofen.app.hapu.view.button.circular.progress.GuanZhuButtonView;
import com.dorvofen.app.hapu.view.ping.PingMenuView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentInfoActivity extends BaseActivity {

    /**
     * loader draws post, circle and suggested-user images with a default placeholder; loaderHead
     * draws avatars with the head placeholder.
     */
    AsyncLoader loader, loaderHead;
    /**
     * data holds the post's fields under server key names and is replaced whole when the detail
     * request succeeds; suggestUser is parsed from data's "suggestUser" JSON inside initView and
     * stays null until then.
     */
    Map<String, String> data, suggestUser;
    SmartRefreshLayout refreshLayout;
    CustViewPager viewPager;
    CustViewPagerNav viewPagerNav;
    LinearLayout contentPing;
    /**
     * One pager item per non-empty image URL, cleared and rebuilt on every initView call so the
     * second call does not duplicate the first call's pages.
     */
    List<BaseView> imageViewList = new ArrayList<>();
    UserInfo userInfo;
    DrawerLayout drawerLayout;
    /**
     * The placeholder row in contentPing while there are no comments; it is non-null only while
     * shown, so showPing can remove it once the first comment is posted.
     */
    private View noDataView;

    /**
     * One-based number of the last comment page requested; loadPing resets the list only for page
     * 1.
     */
    int currentPage = 1;
    public int preHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_content);
        userInfo = getCurrentUserInfo();
        drawerLayout = findViewById(R.id.drawerLayout);
        refreshLayout = findViewById(R.id.refreshLayout);

        // The intent map is shown at once, before the detail request answers, so the screen is not
        // empty while waiting.
        data = getIntentData(getIntent());
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        viewPager = findViewById(R.id.viewPager);
        // Paging past the last image opens the right-hand drawer.
        viewPager.setOnPageEndListener(new CustViewPager.OnPageEndListener() {
            @Override
            public void onEnd() {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        viewPagerNav = findViewById(R.id.viewPagerNav);
        contentPing = findViewById(R.id.contentPing);
        contentPing.removeAllViews();

        // Records the view of this post under its publishId before anything else is loaded.
        UserLogTask.insertContentLog(data.get("publishId"));
        initView();
        Map<String, String> para = new HashMap<>();
        para.put("publishId", data.get("publishId"));
        // The detail response replaces data entirely, so any key present only in the intent map is
        // lost after this callback.
        HttpUtil.doPost("publish/getPublishDetails.html", para, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult action) {
                // A success without "publishId" is treated as a failure: the message is shown and
                // the screen closes, because there is no post to display.
                if (action.isSuccess() && action.getMapList().containsKey("publishId")) {
                    data = action.getMapList();
                    // Copies the author's number under "userNo" so anything reading data by that
                    // key, including views given data later, sees the author.
                    data.put("userNo", data.get("authorUserNo"));
                    initView();
                } else {
                    showToast(action.getMessage());
                    finish();
                }
            }
        });

        // Load-more moves to the next page before requesting it; loadPing steps the counter back
        // if the request fails, so the next pull asks for the same page again.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(RefreshLayout refreshLayout) {
                        currentPage++;
                        loadPing(currentPage);
                    }
                }
        );
        // The first comment page is requested in parallel with the detail request, using the
        // publishId from the intent.
        loadPing(currentPage);

        drawerLayout.closeDrawers();
    }

    /**
     * Fetches the circle named by data's "socialId" and opens its detail screen with the response
     * map; on failure only the server message is shown.
     */
    public void toQQDetail(View v) {
        Map<String, String> para = new HashMap<>();
        para.put("socialId", data.get("socialId"));
        HttpUtil.doPost("social/getSocialDetails.html", para, new OnHttpResultListener("正在获取圈圈详细信息...") {
            @Override
            public void onResult(ActionResult action) {
                if (action.isSuccess()) {
                    QQInfoActivity.start(getContext(), action.getMapList());
                } else {
                    showToast(action.getMessage());
                }
            }
        });
    }

    /**
     * Fills every post view from data and may run twice, once with the intent map and once with
     * the detail response, so each view is reset rather than only set.
     */
    private void initView() {
        // Kind "1" is a text post drawn over a colour or image background; other kinds keep the
        // plain text style.
        if (data.get("publishKind") != null && data.get("publishKind").equals("1")) {
            initTextBackground();
        }
        // The author's own post hides the link to the author's user page.
        if (data.get("authorUserNo") != null && getCurrentUserId().equals(data.get("authorUserNo"))) {
            findViewById(R.id.contentViewUserPage).setVisibility(View.GONE);
        }
        setTextView(R.id.txtNickName, data.get("authorUserName"));
        setTextView(R.id.txtContent, data.get("publishContent"));
        // A missing or non-numeric "readNum" shows as "0", because the parse exception leaves the
        // initial value.
        int readNum = 0;
        try {
            readNum = Integer.parseInt(data.get("readNum"));
        } catch (Exception e) {
        }
        setTextView(R.id.txtDisplayNum, readNum + "");
        ImageView imgHead = (ImageView) findViewById(R.id.imgHead);
        loaderHead.displayImage(data.get("authorUserImg"), imgHead);
        ImageView imgSocial = (ImageView) findViewById(R.id.imgSocial);
        loader.displayImage(data.get("socialImg"), imgSocial);
        setTextView(R.id.txtSocialName, data.get("socialName"));
        // The detail response and the intent map may carry the time under different keys, "crtime"
        // or "createTime"; "crtime" wins when present.
        if (data.containsKey("crtime")) {
            setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(data.get("crtime")));
        } else {
            setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(data.get("createTime")));
        }

        CircularProgressButton btnGuanZhu = (CircularProgressButton) findViewById(R.id.btnGuanZhu);
        new GuanZhuButtonView(btnGuanZhu).init(data);

        // Praise and collect views are redrawn from data here, so the counters follow whichever
        // map was loaded last.
        refreshPraise();
        refreshCollect();
        try {
            ((View) viewPager.getParent()).setVisibility(View.GONE);
            imageViewList.clear();
            // Each non-empty piece of "publishImg" becomes one page, with its position in the
            // split array as its index; empty pieces are skipped but still count toward i.
            String single[] = ToolUtil.splitUrl(data.get("publishImg"));
            for (int i = 0; i < single.length; i++) {
                if (ToolUtil.stringNotNull(single[i])) {
                    PagerImageViewItem imageView = new PagerImageViewItem(this).setImage(loader, single[i]);
                    imageView.setIndex(i);
                    imageViewList.add(imageView);
                }
            }
            if (imageViewList.size() > 0) {
                ((View) viewPager.getParent()).setVisibility(View.VISIBLE);
                viewPager.init(imageViewList, new CustViewPager.OnPageListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // The dot indicator and the "n/total" label are one-based for the user:
                        // position 0 of 3 shows "1/3".
                        viewPagerNav.setIndex(position, imageViewList.size());
                        setTextView(R.id.txtNavTip, (position + 1) + "/" + imageViewList.size());
                        ImageView imgIcon = ((PagerImageViewItem) imageViewList.get(position)).imgIcon;
                    }
                });
                setTextView(R.id.txtNavTip, 1 + "/" + imageViewList.size());
                viewPagerNav.setIndex(0, imageViewList.size());
                // With no images the drawer layout is hidden as a whole; when images exist it is
                // shown again, which matters on the second initView call.
                drawerLayout.setVisibility(View.VISIBLE);
            } else {
                drawerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ((View) viewPager.getParent()).setVisibility(View.GONE);
        }

        // The suggested user block reads from a JSON object stored as a string in data; every
        // lookup below goes through this parsed map.
        suggestUser = ToolUtil.jsonToMap(data.get("suggestUser"));
        ImageView imgHead2 = (ImageView) findViewById(R.id.imgHead2);
        loaderHead.displayImage(suggestUser.get("suggestUserImg"), imgHead2);
        setTextView(R.id.txtNickNameCenter, data.get("authorUserName"));
        setTextView(R.id.txtCityName, suggestUser.get("suggestUserCity"));
        setTextView(R.id.txtUserNo, suggestUser.get("suggestUserNo"));
        setTextView(R.id.txtFansNum, suggestUser.get("fansSum"));
        setTextView(R.id.txtFollowNum, suggestUser.get("focusSum"));
        ImageView imgSex = (ImageView) findViewById(R.id.imgSex);
        // Gender "2" selects the pink background and women icon; any other value, including a
        // missing one, selects the blue background and man icon.
        if (suggestUser.get("suggestUserGender") != null && suggestUser.get("suggestUserGender").equals("2")) {
            findViewById(R.id.contentSex).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_fense_10dp_normal));
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
        } else {
            findViewById(R.id.contentSex).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_10dp_normal));
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
        }
        setTextView(R.id.txtAge, ToolUtil.getAge(suggestUser.get("birthday")) + "");
        LinearLayout viewList = (LinearLayout) findViewById(R.id.contentUserImageList);
        // Every avatar-gallery slot is hidden first so a shorter image list on the second call
        // leaves no stale images visible.
        for (int i = 0; i < viewList.getChildCount(); i++) {
            viewList.getChildAt(i).setVisibility(View.GONE);
        }
        try {
            // Image i goes into child slot i; if there are more images than slots, the loop ends
            // through the caught exception, leaving the filled slots shown.
            List<String> images = ToolUtil.jsonToArray(suggestUser.get("imgs"));
            for (int i = 0; i < images.size(); i++) {
                ImageView img = (ImageView) viewList.getChildAt(i);
                loader.displayImage(images.get(i), img);
                img.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        setTextView(R.id.txtCommentNum, data.get("commentNum"));
    }

    /**
     * Styles the post text for text posts: strips old padding and background, sizes the background
     * image to the text, then applies colours and padding from "background".
     */
    private void initTextBackground() {
        TextView txtDesc = (TextView) findViewById(R.id.txtContent);
        final ImageView imgBackground = (ImageView) findViewById(R.id.imgBackground);

        // Padding, minimum height and foreground are cleared first so the repeated call from
        // initView starts from a neutral state.
        txtDesc.setPadding(0, 0, 0, 0);
        txtDesc.setMinHeight(0);
        txtDesc.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            txtDesc.setForeground(null);
        }

        imgBackground.setImageDrawable(null);
        imgBackground.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imgBackground.getLayoutParams();
        // The background image starts at zero height; its real height is only known after the text
        // view is laid out.
        params2.height = 0;
        imgBackground.setLayoutParams(params2);
        imgBackground.setBackgroundColor(Color.parseColor("#eff5ff"));

        // The runnable runs later on the main thread, after the padding and minimum height set at
        // the end of this method, so the background matches the final text height.
        txtDesc.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imgBackground.getLayoutParams();
                params2.height = txtDesc.getHeight();
                imgBackground.setLayoutParams(params2);
            }
        });

        // "background" is expected as "textColour,background", for example "333333,ffffff": the
        // first part becomes the text colour and the second part is used as the background.
        if (ToolUtil.stringNotNull(data.get("background")) && data.get("background").contains(",")) {
            try {
                String info[] = data.get("background").split(",");
                String backGround = info[1];
                txtDesc.setTextColor(Color.parseColor("#" + info[0]));
                // A second part of up to eight characters is parsed as a hex colour; anything
                // longer is treated as an image URL and drawn by the loader over a transparent
                // background. A bad colour string throws and is ignored by the catch.
                if (backGround.length() <= 8) {
                    imgBackground.setBackgroundColor(Color.parseColor("#" + backGround));
                    imgBackground.setImageDrawable(null);
                } else {
                    loader.displayImage(backGround, imgBackground);
                    imgBackground.setBackgroundColor(baseActivity.getResources().getColor(R.color.transparent));
                }
            } catch (Exception e) {
            }
        }

        // The 10dp padding and 70dp minimum height are set after the colours are applied, so the
        // posted height measurement includes them.
        int dp10 = ToolUtil.dip2px(baseActivity, 10);
        int dp70 = ToolUtil.dip2px(baseActivity, 70);
        txtDesc.setPadding(dp10, dp10, dp10, dp10);
        txtDesc.setMinHeight(dp70);
        // The rounded foreground is only set on API 23 and above, where View.setForeground exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            txtDesc.setForeground(getContext().getResources().getDrawable(R.drawable.bg_corner_white_10px));
        }
    }

    /**
     * Sets the height of the drawer layout in pixels; the cast requires its parent to be a
     * LinearLayout.
     */
    public void changeHeight(int height) {
        View contentUser = findViewById(R.id.drawerLayout);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) contentUser.getLayoutParams();
        params2.height = height;
        contentUser.setLayoutParams(params2);
    }

    /**
     * When this screen was opened from a user page, going "to the user page" just finishes,
     * returning to it instead of stacking another copy.
     */
    public void toUserPage(View view) {
        String fromPre = getIntent().getStringExtra("preCls");
        if (fromPre != null && fromPre.equals(UserPageActivity.class.getName())) {
            finish();
        } else {
            // Needs suggestUser to have been parsed with at least one entry; otherwise only a
            // toast message is shown.
            if (suggestUser != null && suggestUser.size() > 0) {
                UserPageActivity.start(this, suggestUser.get("suggestUserNo"));
            } else {
                showToast("未获取到用户信息");
            }
        }
    }

    /**
     * Opens the bottom menu for this post; a delete from it removes the item from the current list
     * adapter, when there is one, and closes this screen.
     */
    public void showMoreMenu(View v) {
        MoreMenuBottomView menu = new MoreMenuBottomView(this, data);
        menu.setOnMenuListener(new MoreMenuBottomView.OnMenuListener() {
            @Override
            public void onDelete(Map<String, String> item) {
                if (DefaultDynamicAdapter.currentAdapter != null) {
                    DefaultDynamicAdapter.currentAdapter.notifyRemoveItem(item);
                }
                finish();
            }
        });
        menu.show();
    }

    /**
     * Pushes the current data map to every registered dynamic list adapter so their rows can match
     * this screen.
     */
    private void notifyList() {
        if (DefaultDynamicAdapter.adapters != null && DefaultDynamicAdapter.adapters.size() > 0) {
            Iterator<DefaultDynamicAdapter> it = DefaultDynamicAdapter.adapters.iterator();
            while (it.hasNext()) {
                DefaultDynamicAdapter adapter = it.next();
                adapter.notifyItem(data);
            }
        }
    }

    /**
     * Redraws the post's praise icon and count from data.
     */
    private void refreshPraise() {
        // Older maps use "isPraise"; it is copied into "hasPraise" only when "hasPraise" is
        // absent, so a value already set by doPraise is never overwritten.
        if (data.containsKey("isPraise") && !data.containsKey("hasPraise")) {
            data.put("hasPraise", data.get("isPraise"));
        }
        ImageView imgZan = (ImageView) findViewById(R.id.imgContentZan);
        TextView txtPraiseNum = (TextView) findViewById(R.id.txtContentZanCount);

        // The icon is reset to the unpraised state first; only "hasPraise" equal to "1" switches
        // it to the praised icon.
        imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_border_gray));
        txtPraiseNum.setText(data.get("praiseNum"));

        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_zise));
        }
    }

    /**
     * Toggles the post's praise through ZanUtil and, on success, updates data locally instead of
     * reloading the post.
     */
    public void doPraise(View v) {
        ZanUtil.doPraise(this, data, new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean ok) {
                if (ok) {
                    int count = 0;
                    try {
                        count = Integer.parseInt(data.get("praiseNum"));
                    } catch (Exception e) {
                    }

                    // Only "0" counts as not yet praised; any other value, including a missing
                    // key, takes the un-praise branch. Example: praiseNum "5" with hasPraise "0"
                    // becomes "6" and "1"; with hasPraise "1" it becomes "4" and "0"; with
                    // praiseNum "0" the decrement is clamped back to 0.
                    if (data.get("hasPraise") != null && data.get("hasPraise").equals("0")) {
                        data.put("hasPraise", "1");
                        count = count + 1;
                    } else {
                        data.put("hasPraise", "0");
                        count = count - 1;
                        if (count < 0) {
                            count = 0;
                        }
                    }
                    data.put("praiseNum", "" + count);
                    refreshPraise();

                } else {
                    baseActivity.showToast("操作失败");
                }
            }
        });
    }

    /**
     * Redraws both collect icons and both collect counts from data; the two pairs always show the
     * same state.
     */
    private void refreshCollect() {
        ImageView imgZan = (ImageView) findViewById(R.id.imgCollect);
        ImageView imgCollect2 = (ImageView) findViewById(R.id.imgCollect2);
        TextView txtCollectNum = (TextView) findViewById(R.id.txtCollectNum);
        TextView txtCollectNum2 = (TextView) findViewById(R.id.txtCollectNum2);

        imgZan.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_gray_02));
        imgCollect2.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_gray_02));
        txtCollectNum.setText(data.get("collectNum"));
        txtCollectNum2.setText(data.get("collectNum"));

        if (data.get("hasCollect") != null && data.get("hasCollect").equals("1")) {
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_red));
            imgCollect2.setImageDrawable(getResources().getDrawable(R.drawable.shoucang_red));
        }
    }

    /**
     * On success the collect flag and count are toggled in the info map returned by FavUtil, then
     * the collect views are redrawn from data.
     */
    public void doCollect(View v) {
        FavUtil.doCollectContent(this, data, new FavUtil.OnFavListener() {
            @Override
            public void onResult(boolean ok, Map<String, String> info) {
                if (ok) {
                    int count = 0;
                    try {
                        count = Integer.parseInt(info.get("collectNum"));
                    } catch (Exception e) {
                    }

                    // Same toggle rule as praise: "0" becomes "1" with count + 1; any other value
                    // becomes "0" with count − 1, clamped at 0.
                    if (info.get("hasCollect") != null && info.get("hasCollect").equals("0")) {
                        info.put("hasCollect", "1");
                        count = count + 1;
                    } else {
                        info.put("hasCollect", "0");
                        count = count - 1;
                        if (count < 0) {
                            count = 0;
                        }
                    }
                    info.put("collectNum", "" + count);
                    refreshCollect();
                } else {
                    baseActivity.showToast("操作失败");
                }
            }
        });
    }

    /**
     * Static, so the guard is shared by every instance of this screen; only one comment praise
     * request can be in flight at a time.
     */
    static boolean isPraiseing = false;

    /**
     * Toggles the praise on one comment row; d is that row's own map, so changes stay with the row
     * that was clicked.
     */
    private void doPraiseComment(final View v, final Map<String, String> d) {
        // Clicks that arrive while a request is pending are dropped; the flag is cleared in both
        // the success and the failure branch of each callback.
        if (isPraiseing) {
            return;
        }
        isPraiseing = true;
        // A comment already praised ("1") is cancelled; any other state sends a new praise.
        if (d.get("hasPraise") != null && d.get("hasPraise").equals("1")) {
            Map<String, String> para = new HashMap<>();
            para.put("commentId", d.get("commentId"));
            HttpUtil.doPost("userPraise/cancelPraiseComment.html", para, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult action) {
                    if (action.isSuccess()) {
                        d.put("hasPraise", "0");
                        int num = 0;
                        try {
                            num = Integer.parseInt(d.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        // Pre-decrement then clamp: a count of 0 stays 0 rather than showing -1.
                        if (--num < 0) {
                            num = 0;
                        }
                        d.put("praiseNum", num + "");
                        refreshPraiseComment(v, d);
                    } else {
                        showToast(action.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        } else {
            Map<String, String> para = new HashMap<>();
            para.put("commentId", d.get("commentId"));
            HttpUtil.doPost("userPraise/praiseComment.html", para, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult action) {
                    if (action.isSuccess()) {
                        d.put("hasPraise", "1");
                        int num = 0;
                        try {
                            num = Integer.parseInt(d.get("praiseNum"));
                        } catch (Exception e) {
                        }
                        num = num + 1;
                        d.put("praiseNum", num + "");
                        refreshPraiseComment(v, d);
                    } else {
                        showToast(action.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        }
    }

    /**
     * Redraws a comment's praise icon and count. view may be the whole row or the clicked praise
     * area, so both must contain imgZan and txtZanCount.
     */
    private void refreshPraiseComment(View view, Map<String, String> info) {
        if (info.containsKey("isPraise") && !info.containsKey("hasPraise")) {
            info.put("hasPraise", info.get("isPraise"));
        }

        ImageView imgZan = (ImageView) view.findViewById(R.id.imgZan);
        TextView txtZanCount = (TextView) view.findViewById(R.id.txtZanCount);

        imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_gray));
        // A missing or non-numeric "praiseNum" is shown as 0.
        int num = 0;
        try {
            num = Integer.parseInt(info.get("praiseNum"));
        } catch (Exception e) {
        }
        txtZanCount.setText(num + "");
        if (info.get("hasPraise") != null && info.get("hasPraise").equals("1")) {
            imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_shandian_red));
        }
    }

    /**
     * Opens the comment input. The clicked view's tag, when present, is the comment map being
     * replied to; the empty-list button has no tag, so it posts a top-level comment.
     */
    public void showPing(View view) {
        final Map<String, String> tagMap = (Map<String, String>) view.getTag();
        showBottomInput("评论内容", tagMap != null && tagMap.size() > 0 ? "回复  " + tagMap.get("nickName") : "请输入评论内容", "评论", false, new OnInputListener() {
            @Override
            public void onInput(final String input) {
                final Map<String, String> para = new HashMap<>();
                // commentId "0" marks a top-level comment; otherwise the reply points at the
                // tagged comment.
                if (tagMap != null && ToolUtil.stringNotNull(tagMap.get("commentId"))) {
                    para.put("commentId", tagMap.get("commentId"));
                } else {
                    para.put("commentId", "0");
                }
                para.put("content", input);
                para.put("publishId", data.get("publishId"));

                HttpUtil.doPost("userComment/addComment.html", para, new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult action) {
                        if (action.isSuccess()) {
                            // The first posted comment removes the "no comments" placeholder so it
                            // is not counted as a row.
                            if (noDataView != null) {
                                contentPing.removeView(noDataView);
                                noDataView = null;
                            }
                            try {
                                // The comment counter is increased locally; a non-numeric
                                // "commentNum" leaves both the map and the label unchanged.
                                int num = Integer.parseInt(data.get("commentNum"));
                                data.put("commentNum", (num + 1) + "");
                                setTextView(R.id.txtCommentNum, data.get("commentNum"));
                            } catch (Exception e) {
                            }
                            // The request map is reused as the new comment's display map, filled
                            // with the server id and the current user's name, avatar and the
                            // current time.
                            para.put("commentId", action.getMapList().get("id"));
                            para.put("userNo", userInfo.getUserId());
                            para.put("nickName", userInfo.getNickName());
                            para.put("crtime", ToolUtil.getTime("yyyy-MM-dd HH:mm:ss", new Date()));
                            para.put("headPortrait", userInfo.getHeadPortrait());

                            // Replies are appended under the parent's reply list; new top-level
                            // comments are inserted at index 0, above the loaded ones.
                            if (tagMap != null) {
                                LinearLayout viewList = (LinearLayout) ((View) view.getParent()).findViewById(R.id.contentList);
                                // reply to a child comment: the list sits further up the hierarchy
                                if (viewList == null) {
                                    viewList = (LinearLayout) ((View) view.getParent().getParent().getParent()).findViewById(R.id.contentList);
                                }
                                addPingItemChild(-1, para, viewList);
                            } else {
                                addPingItem(0, para);
                            }
                        } else {
                            showToast(action.getMessage());
                        }

                    }
                });

            }
        });
    }

    /**
     * Requests one page of comments of SysConstant.PAGE_LIMIT rows; page 1 clears the list first,
     * later pages append.
     */
    private void loadPing(final int page) {
        if (page == 1) {
            contentPing.removeAllViews();
        }
        Map<String, String> para = new HashMap<>();
        para.put("row", SysConstant.PAGE_LIMIT + "");
        para.put("page", page + "");
        para.put("publishId", data.get("publishId"));
        HttpUtil.doPost("userComment/getCommentList.html", para, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult action) {
                // The load-more spinner is stopped on every answer, success or failure.
                refreshLayout.finishLoadMore();
                if (action.isSuccess()) {
                    if (action.getResultList().size() > 0) {
                        addPingItem(action.getResultList());
                    } else {
                        // An empty page means there is nothing more, so load-more is turned off
                        // for the rest of this screen's life.
                        refreshLayout.setEnableLoadMore(false);
                    }
                } else {
                    // Undoes the increment made by the load-more listener so the failed page is
                    // asked for again.
                    currentPage--;
                    showToast(action.getMessage());
                }
                // The placeholder is added whenever the list is still empty after this answer,
                // including after a failed first page.
                if (contentPing.getChildCount() <= 0) {
                    noDataView = new NoDataViewManager(ContentInfoActivity.this, R.drawable.icon_no_data_03_diqiu, "还没有任何评论").createView();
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
     * Appends each comment in the order the server returned it.
     */
    private void addPingItem(List<Map<String, String>> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                addPingItem(-1, list.get(i));
            }
        }
    }

    /**
     * Removes only the view: v is the row's content, so its parent is the whole row including its
     * replies.
     */
    private void deletePingItem(View v, Map<String, String> item) {
        // v is the row's content; the row itself, with its replies, leaves the list
        View row = (View) v.getParent();
        ((ViewGroup) row.getParent()).removeView(row);
    }

    /**
     * Builds one top-level comment row and inserts it at index, where -1 appends; the row's
     * replies come from the "childrenComment" JSON list in the map.
     */
    private void addPingItem(int index, final Map<String, String> map) {
        View view = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render, null);
        view.findViewById(R.id.contentToDo).setTag(map);
        // 短按
        view.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPing(v);
            }
        });
        // 长按
        view.findViewById(R.id.contentToDo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu offers reply and delete; isOwner tells it whether the current user
                // wrote this comment.
                PingMenuView menu = new PingMenuView(baseActivity, map, new PingMenuView.OnMenuListener() {
                    @Override
                    public void onHuiFu(Map<String, String> item) {
                        showPing(v);
                    }

                    @Override
                    public void onDelete(Map<String, String> item) {
                        deletePingItem(v, item);
                    }
                });
                int type = PingMenuView.TYPE_CONTENT;
                // Requires "userNo" in the comment map; maps built by showPing set it to the
                // current user.
                boolean isOwner = map.get("userNo").equals(baseActivity.getCurrentUserId());
                menu.show(type, isOwner);
                return false;
            }
        });
        ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
        loaderHead.displayImage(map.get("headPortrait"), imgHead);
        setTextView(R.id.txtNickName, map.get("nickName"), view);
        setTextView(R.id.txtComment, map.get("content"), view);
        setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(map.get("crtime")), view);
        LinearLayout viewList = (LinearLayout) view.findViewById(R.id.contentList);
        // The reply container is cleared before replies are added so the inflated layout's own
        // children are not shown.
        viewList.removeAllViews();
        List<Map<String, String>> list = ToolUtil.jsonToList(map.get("childrenComment"));
        view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
        view.findViewById(R.id.contentLine).setVisibility(View.GONE);
        // The divider line is shown only when the comment has at least one reply.
        if (list.size() > 0) {
            view.findViewById(R.id.contentLine).setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                addPingItemChild(list.get(i), viewList);
            }
            if (list.size() >= 4) {
                view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
            }
        }
        view.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The praise area passes itself to doPraiseComment, which later redraws the icon and count
        // inside it.
        view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                doPraiseComment(v2, map);
            }
        });
        // Draws the initial praise state before the row is added, so the row never appears with
        // the layout's default icon.
        refreshPraiseComment(view, map);
        contentPing.addView(view, index);
    }

    /**
     * Appends a reply at the end of its parent's reply list.
     */
    private void addPingItemChild(Map<String, String> map, LinearLayout parent) {
        addPingItemChild(-1, map, parent);
    }

    /**
     * Builds one reply row; tapping it opens the input as a reply to this reply, using its map
     * from the tag.
     */
    private void addPingItemChild(int index, final Map<String, String> map, LinearLayout viewList) {
        View view = getLayoutInflater().inflate(R.layout.dynamic_content_ping_list_render2, null);
        view.findViewById(R.id.contentToDo).setTag(map);
        view.findViewById(R.id.contentToDo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPing(v);
            }
        });
        ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead2);
        loaderHead.displayImage(map.get("headPortrait"), imgHead);
        setTextView(R.id.txtNickName2, map.get("nickName"), view);
        // Shows the nickname of the comment being replied to, taken from "commentNickName".
        setTextView(R.id.txtNickName3, map.get("commentNickName"), view);
        setTextView(R.id.txtCreateTime2, ToolUtil.timeToStr(map.get("crtime")), view);
        setTextView(R.id.txtComment2, map.get("content"), view);
        view.findViewById(R.id.contentZan2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                doPraiseComment(v2, map);
            }
        });

        // The reply layout must also contain imgZan and txtZanCount, since refreshPraiseComment
        // looks them up by those ids.
        refreshPraiseComment(view, map);
        viewList.addView(view, index);
    }

}
