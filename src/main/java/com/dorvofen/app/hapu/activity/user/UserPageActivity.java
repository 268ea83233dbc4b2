/*
 * Shows another user's profile page: start() opens it and onCreate() posts a visit record when the
 * viewer is someone else, builds four paged views for that user id and requests the profile. When
 * the profile reply succeeds, its map is kept in data and wrapped in model, and initView() fills
 * the header from both; toChat() and the power update in chongdian() wait until model is set. The
 * pager and the tab strip select each other by position. App bar scrolling moves the background
 * and fades the header against the title bar.
 */
package com.dorvofen.app.hapu.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.chat.ChatActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.electric.UserElectricActivity;
import com.dorvofen.app.hapu.activity.user.userPage.DefaultView;
import com.dorvofen.app.hapu.activity.user.userPage.MoreMenuBottomView;
import com.dorvofen.app.hapu.activity.user.userPage.ProductView;
import com.dorvofen.app.hapu.activity.user.userPage.QQView;
import com.dorvofen.app.hapu.activity.user.userPage.VideoPackageView;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.BitmapBlurUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.view.button.circular.progress.CircularProgressButton;
import com.dorvofen.app.hapu.view.button.circular.progress.GuanZhuButtonView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

public class UserPageActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Background image moved vertically by both the refresh header drag and the app bar offset, so
     * it follows whichever one is moving.
     */
    ImageView bgMine;
    View headView;
    RelativeLayout contentTitle;
    CustViewPager viewPager;
    TabLayout mTabHome;

    SmartRefreshLayout mRefreshLayout;
    AsyncLoader loader;
    /**
     * Loader for the two avatar views, built with the user_head_normal drawable as its second
     * argument.
     */
    AsyncLoader loaderHead;

    /**
     * The profile reply as a raw map (data) and wrapped in UserInfo (model); both stay null until
     * the profile request succeeds.
     */
    UserInfo model;
    Map<String,String> data;

    /**
     * Pages in tab order: an index here is both the pager page and the tab position, so it must
     * stay in step with the four tabs from refreshTab().
     */
    List<BaseView> viewList=new ArrayList<>();
    String userId;

    /**
     * Returns without opening anything when the caller is a BaseActivity whose current user id
     * equals userId; a caller of any other Context type skips that check.
     */
    public static void start(Context activity,String userId){
        if(activity instanceof BaseActivity) {
            BaseActivity activity1 = (BaseActivity) activity;
            if (activity1.getCurrentUserId().equals(userId)) {
                return;
            }
        }
        Intent intent=new Intent(activity,UserPageActivity.class);
        // onCreate reads the id back under this same key.
        intent.putExtra("userId",userId);
        activity.startActivity(intent);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loader=new AsyncLoader(this);
        loaderHead=new AsyncLoader(this, R.drawable.user_head_normal,true);
        userId=getIntent().getStringExtra("userId");
        // A visit record is posted only when the page belongs to someone other than the viewer,
        // with both ids sent.
        if(!getCurrentUserId().equals(userId)) {
            Map<String, String> map = new HashMap<>();
            map.put("userNo", userId);
            map.put("visitorUserNo", getCurrentUserId());
            HttpUtil.doPost("Visitor/createVisitRecord.html", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {

                    }
                }
            });
        }

        StatusBarCompat.translucentStatusBar(this, true);
        setContentView(R.layout.user_page);
        headView=findViewById(R.id.headView);
        mRefreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // Pull-down refresh only; load-more is turned off on this layout.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh goes to the page that is currently shown; any exception, such as no
                // page at the current index, is caught and ignored.
                try {
                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                }catch (Exception e){
                }
            }
        });
        mRefreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight);
                // The header offset in pixels moves the background by the same amount, so a 120px
                // pull shifts bgMine down 120px.
                bgMine.setTranslationY(offset);
            }
        });
        bgMine=(ImageView) findViewById(R.id.bgMine);
        contentTitle = (RelativeLayout) findViewById(R.id.contentTitle);
        AppBarLayout mAppBarLayout=(AppBarLayout) findViewById(R.id.appbar_layout);
        mAppBarLayout.addOnOffsetChangedListener(this);
        viewPager=(CustViewPager) findViewById(R.id.viewPager);

        // Added in the same order as the tab labels, so position 0 is DefaultView with type "0"
        // and position 3 is QQView.
        viewList.add(new DefaultView(this).setUserId(userId).setType("0"));
        viewList.add(new ProductView(this).setUserId(userId));
        viewList.add(new VideoPackageView(this).setUserId(userId));
        viewList.add(new QQView(this).setUserId(userId));
        // Swiping to a page selects the tab at the same position, which in turn runs onTabSelected
        // below.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHome.getTabAt(position).select();
            }
        });
        mTabHome = (TabLayout) findViewById(R.id.tab_home);
        // Tab selection drives the pager and restyles the tab's custom view; this relies on every
        // tab carrying the custom view with tv_title and lineBottom that refreshTab() inflates.
        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A selected tab gets a 19sp bold black title with its underline visible;
                // onTabUnselected reverts to 15sp normal weight in font_black_24, with the
                // underline INVISIBLE so it still keeps its space.
                viewPager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                TextView textView = (TextView) view.findViewById(R.id.tv_title);
                View lineBottom = view.findViewById(R.id.lineBottom);
                lineBottom.setVisibility(View.VISIBLE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setTextColor(getResources().getColor(R.color.black_text));

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView textView = (TextView) view.findViewById(R.id.tv_title);
                View lineBottom = view.findViewById(R.id.lineBottom);
                lineBottom.setVisibility(View.INVISIBLE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setTextColor(getResources().getColor(R.color.font_black_24));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tabs are built after the listener is attached, so when adding the first tab selects it,
        // onTabSelected also styles it.
        refreshTab();

        Map<String,String> map=new HashMap<>();
        map.put("userNo",userId);
        // The user number is sent twice, in the query string and in the posted map.
        HttpUtil.doPost("user/queryUserByNo.html?userNo="+userId, map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                // On success the raw map and the UserInfo built from it are stored before
                // initView() reads them; on failure only a toast shows and the header keeps its
                // layout contents.
                if(result.isSuccess()){
                    data=result.getMapList();
                    model = new UserInfo(result.getMapList());
                    initView();
                }else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Reads model and data, so it must only run after the profile reply has set them.
     */
    private void initView(){
        setTextView(R.id.txtNickName,model.getNickName());
        setTextView(R.id.txtCityName,model.getCityName());
        // Power appears in two text views, and chongdian() later rewrites both.
        setTextView(R.id.txtElectricityQuantity,"" + model.getPower());
        setTextView(R.id.txtElectricityQuantity2, "" + model.getPower());
        setTextView(R.id.txtPersonalProfile, model.getPersonalProfile());
        setTextView(R.id.txtFollowNum, "" + model.getFollowNum());
        setTextView(R.id.txtFansNum, "" + model.getFansNum());

        ImageView imgSex=(ImageView) findViewById(R.id.imgSex);
        ImageView imgSex2=(ImageView) findViewById(R.id.imgSex2);
        // Sex value "2" takes the women_icon and the pink gradient behind imgSex2's parent; any
        // other value takes the man_icon and blue gradient. Age comes from the birthday the same
        // way in both branches.
        if(model.getSex().equals("2")) {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
            setTextView(R.id.txtSex,"女");
            ((View)imgSex2.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_fense_10dp_normal));
            setTextView(R.id.txtAge, "" + ToolUtil.getAge(model.getBirthday()));
        }else {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
            setTextView(R.id.txtSex, "男");
            ((View)imgSex2.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
            setTextView(R.id.txtAge, "" + ToolUtil.getAge(model.getBirthday()));
        }

        ImageView imgHead=(ImageView) findViewById(R.id.imgHead);
        ImageView imgHead2=(ImageView) findViewById(R.id.imgHead2);
        // Both avatar views load the same head portrait through loaderHead.
        loaderHead.displayImage(model.getHeadPortrait(), imgHead);
        loaderHead.displayImage(model.getHeadPortrait(), imgHead2);
        CircularProgressButton btnGuanZhu = (CircularProgressButton)findViewById(R.id.btnGuanZhu);
        // The follow button is set up from the raw reply map.
        new GuanZhuButtonView(btnGuanZhu).init(data);
        // On the signed-in user's own profile the follow and chat buttons are INVISIBLE, keeping
        // their space; otherwise both are shown.
        if(model.getUserId().equals(getCurrentUserId())){
            btnGuanZhu.setVisibility(View.INVISIBLE);
            findViewById(R.id.btnChat).setVisibility(View.INVISIBLE);
        }else{
            btnGuanZhu.setVisibility(View.VISIBLE);
            findViewById(R.id.btnChat).setVisibility(View.VISIBLE);
        }
        // The head portrait is fetched again as a bitmap, with its url passed through
        // ToolUtil.getDealUrl; a non-null bitmap goes to BitmapBlurUtil, whose handler receives a
        // Drawable in msg.obj.
        ImageLoader.getInstance().loadImage(ToolUtil.getDealUrl(model.getHeadPortrait()), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                if(bitmap!=null) {
                    BitmapBlurUtil.addTask(bitmap, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Drawable blurDrawable = (Drawable) msg.obj;

                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * Posts a charge from the signed-in user to this page's user, sending the map as JSON rather
     * than as the plain map the other requests here use.
     */
    public void chongdian(View view){
        Map<String,String> map=new HashMap<>();
        map.put("userNo",getCurrentUserId());
        map.put("userNoHomepage", userId);
        HttpUtil.doPost("userPraiseHomepage/createPraiseHomepage.html", ToolUtil.mapToJson(map), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    showToast("已充电");
                    // power falls back to 0 when the reply has no power entry or it is not a whole
                    // number, so a failed parse shows 0; a "15" entry shows 15.
                    int power=0;
                    try {
                        power=Integer.parseInt(result.getMapList().get("power"));
                    }catch (Exception e){}
                    // Uses model only once the profile has loaded.
                    if(model!=null) {
                        // The returned power replaces the stored quantity instead of being added
                        // to it.
                        model.setElectricityQuantity(power);
                        setTextView(R.id.txtElectricityQuantity, "" + model.getElectricityQuantity());
                        setTextView(R.id.txtElectricityQuantity2, "" + model.getElectricityQuantity());
                    }
                }else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Does nothing until the profile has loaded, since the chat takes the user's id, nickname and
     * head portrait from model.
     */
    public void toChat(View view){
        if(model==null){
            return;
        }
        ChatActivity.start(this,model.getUserId(),model.getNickName(),model.getHeadPortrait());
    }

    /**
     * Hands the raw profile map to the bottom menu.
     */
    public void showMoreMenu(View view){
        new MoreMenuBottomView(this,data).show();
    }
    /**
     * Opens UserElectricActivity with no extras, so it gets no user id from this page.
     */
    public void toElectric(View view){
        Intent intent=new Intent(this,UserElectricActivity.class);
        startActivity(intent);
    }

    /**
     * Clears and rebuilds the four tabs, each with an inflated custom view whose tv_title holds
     * its label; the count 4 must match viewList's size because tab and page positions are used
     * interchangeably.
     */
    private void refreshTab() {
        String[] array = new String[4];
        array[0] = "有色";
        array[1] = "有货";
        array[2] = "合集";
        array[3] = "圈圈";
        mTabHome.removeAllTabs();
        for (int i = 0; i < 4; i++) {
            TabLayout.Tab tab = mTabHome.newTab();
            View v = LayoutInflater.from(this).inflate(R.layout.app_default_view_tab_item, null);
            TextView textView = (TextView) v.findViewById(R.id.tv_title);
            textView.setText(array[i]);
            tab.setCustomView(v);
            mTabHome.addTab(tab);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 fully expanded to minus getTotalScrollRange() fully
        // collapsed, so percentage goes from 0 to 1. With a range of 400 and an offset of -100,
        // percentage is 0.25: the title bar and status bar view get alpha 0.25, the header and
        // head image 0.75.
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Moving bgMine by the negative offset keeps the background in step with the app bar as it
        // scrolls up.
        bgMine.setTranslationY(verticalOffset);

        // fade the title bar in and the header out as the app bar collapses
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        float alpha = (float) (255 * percentage);

        contentTitle.setAlpha(Math.abs(percentage));
        headView.setAlpha(1-Math.abs(percentage));
        findViewById(R.id.imgHead).setAlpha(1-Math.abs(percentage));
        findViewById(R.id.statusBar).setAlpha(Math.abs(percentage));
        // Fully expanded, the title bar is GONE and leaves the layout; any collapse at all makes
        // it visible again.
        if(Math.abs(percentage)<=0){
            contentTitle.setVisibility(View.GONE);
        }else {
            contentTitle.setVisibility(View.VISIBLE);
        }
        // Only a fully collapsed app bar switches to the light status bar style; any other
        // position cancels it.
        if (Math.abs(percentage) >= 1) {
            StatusBarCompat.changeToLightStatusBar(this);
        } else {
            StatusBarCompat.cancelLightStatusBar(this);
        }
    }
}
