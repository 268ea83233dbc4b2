/*
 * Shows the signed-in user's own profile page. It paints a header of counters, profile text,
 * sex/age badge, background and head image from a cached user record. Below the header it shows
 * two pages, kept in step with a two-tab strip. Pull-to-refresh reloads the visible page and
 * repaints the header, and scrolling the collapsing app bar fades a compact title bar in and out.
 * A like/favourite summary is fetched once at start for a popup. Screens started from here report
 * back through result codes that decide whether to repaint, rescan, log out or restart.
 */
package com.dorvofen.app.hapu.activity.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.hyphenate.chat.EMClient;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.IndexActivity;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.order.OrderListActivity;
import com.dorvofen.app.hapu.activity.product.ProductInfoActivity;
import com.dorvofen.app.hapu.activity.product.view.ProductView;
import com.dorvofen.app.hapu.activity.qq.myqq.MyQQListActivity;
import com.dorvofen.app.hapu.activity.setting.ColorModalActivity;
import com.dorvofen.app.hapu.activity.setting.SettingActivity;
import com.dorvofen.app.hapu.activity.transport.order.TransportOrderListActivity;
import com.dorvofen.app.hapu.activity.user.EditContentActivity;
import com.dorvofen.app.hapu.activity.user.ScanLoginActivity;
import com.dorvofen.app.hapu.activity.user.UserEditBackgroundActivity;
import com.dorvofen.app.hapu.activity.user.UserFollowFansListActivity;
import com.dorvofen.app.hapu.activity.user.UserInfoEditActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.activity.user.UserPraiseListActivity;
import com.dorvofen.app.hapu.activity.user.electric.UserElectricActivity;
import com.dorvofen.app.hapu.activity.user.help.HelpChatActivity;
import com.dorvofen.app.hapu.activity.user.userColour.UserColourListActivity;
import com.dorvofen.app.hapu.activity.user.userPage.DefaultView;
import com.dorvofen.app.hapu.activity.user.userPage.MoreMenuBottomView;
import com.dorvofen.app.hapu.activity.user.visitor.VisitorActivity;
import com.dorvofen.app.hapu.activity.util.ScannerActivity;
import com.dorvofen.app.hapu.activity.wallet.account.WalletAccountActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.RefreshUserInfoTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.view.userHead.UserHeadView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

/**
 * Registered as the app bar's offset listener in onCreate, so onOffsetChanged runs on every
 * collapse or expand step.
 */
public class MineActivity5 extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Stays null until the request in onCreate succeeds, so the praise popup cannot open before
     * then or after a failed request.
     */
    Map<String, String> likeAndCollection;
    SmartRefreshLayout mRefreshLayout;
    ImageView bgMine;
    /**
     * Snapshot of the current user that initView reads; it is re-read from getCurrentUserInfo
     * before each repaint so edits made elsewhere show up.
     */
    UserInfo model;
    /**
     * Two loaders: the first is for the background image, and the second carries a default head
     * drawable for the avatar.
     */
    AsyncLoader loader, loaderHead;
    RelativeLayout contentTitle;
    CustViewPager viewPager;
    TabLayout mTabHome;
    /**
     * Order matters: index 0 is the DefaultView and index 1 the ProductView, matching pager
     * positions and tab positions one to one.
     */
    List<BaseView> viewList = new ArrayList<>();
    /**
     * Kept so the OK button inside the popup can dismiss it; it is cleared after dismissal.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_mine5);
        loader = new AsyncLoader(this);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        // Must be set before initView runs below, since every header field reads from it.
        model = getCurrentUserInfo();

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Any exception from the page refresh is dropped so the header below still
                // reloads.
                try {
                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                } catch (Exception e) {
                }
                // The spinner is not stopped here; notifyDataSet ends it.
                model = getCurrentUserInfo();
                initView();
            }
        });

        bgMine = (ImageView) findViewById(R.id.bgMine);
        contentTitle = (RelativeLayout) findViewById(R.id.contentTitle);

        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar_layout);
        appbar.addOnOffsetChangedListener(this);

        viewPager = findViewById(R.id.viewPager);
        viewList.add(new DefaultView(this).setUserId("0").setType("0"));
        viewList.add(new ProductView(this));
        // Swiping the pager selects the matching tab, and selecting a tab sets the pager item, so
        // the two stay in step.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHome.getTabAt(position).select();
            }
        });
        mTabHome = (TabLayout) findViewById(R.id.tab_home);
        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                TextView txtItem = (TextView) view.findViewById(R.id.tv_title);
                View line = view.findViewById(R.id.lineBottom);
                line.setVisibility(View.VISIBLE);
                txtItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                txtItem.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                txtItem.setTextColor(getResources().getColor(R.color.black_text));

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView txtItem = (TextView) view.findViewById(R.id.tv_title);
                View line = view.findViewById(R.id.lineBottom);
                line.setVisibility(View.INVISIBLE);
                txtItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                txtItem.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                txtItem.setTextColor(getResources().getColor(R.color.gray_text));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The tab listener is attached first, so when TabLayout auto-selects the first added tab,
        // that tab gets the selected styling. Each custom view is set before addTab, so
        // getCustomView is non-null in the listener.
        refreshTab();
        initView();


        // Sent with an empty parameter map. On success the whole result map is kept for the popup
        // and its liked count goes into txtZanCount; on failure only a toast is shown.
        HttpUtil.doPost("userPraise/likeAndCollection.html", new HashMap(), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    likeAndCollection = result.getMapList();
                    setTextView(R.id.txtZanCount, result.getMapList().get("numOfLightsCurrentlyAcquired"));
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Uses the profile text, or a fixed prompt when stringNotNull rejects it, then appends an img
     * tag. The ImageGetter below turns that tag's src back into a drawable.
     */
    private void setContent(){
        ((TextView) findViewById(R.id.txtPersonalProfile)).setText(Html.fromHtml((ToolUtil.stringNotNull(model.getPersonalProfile()) ? model.getPersonalProfile() : "填写个人简介更容易获得关注哦！") + "<img src='2131231469'/>", new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The src string is parsed as a drawable resource id, so it must stay numeric or
                // parseInt throws.
                int id = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                // Html places the image by its bounds, so a 15 dp square is set here to size it
                // next to the text.
                d.setBounds(0, 0, ToolUtil.dip2px(getContext(), 15), ToolUtil.dip2px(getContext(), 15));
                return d;
            }
        }, null));
    }
    /**
     * Repaints the header from model. Numbers are joined with "" to become strings for
     * setTextView.
     */
    private void initView() {
        setTextView(R.id.txtVisitCount, model.getVisitorNum() + "");
        setTextView(R.id.txtFollowNum, model.getFollowNum() + "");
        setTextView(R.id.txtFansNum, model.getFansNum() + "");
        setContent();
        setTextView(R.id.txtUserNo, "Hapu号：" + model.getUserId());
        setTextView(R.id.txtNickName, model.getNickName());

        setTextView(R.id.txtCityName, model.getCityName());
        setTextView(R.id.txtElectricityQuantity, model.getPower() + "");

        ImageView imgSex = (ImageView) findViewById(R.id.imgSex);
        // Only the value "2" picks the first gradient background; any other value picks the
        // second. Age is shown the same way in both branches.
        if (model.getSex().equals("2")) {
            ((View) imgSex.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_fense_10dp_normal));
            setTextView(R.id.txtSex, model.getAge() + "");
        } else {
            ((View) imgSex.getParent()).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_jianbian_blue_22dp_normal));
            setTextView(R.id.txtSex, model.getAge() + "");
        }

        loader.displayImage(model.getBackground(), bgMine);
        UserHeadView userHeadView = (UserHeadView) findViewById(R.id.imgHead2);
        // The avatar is loaded into the inner imgHead of UserHeadView, not the custom view itself.
        loaderHead.displayImage(model.getHeadPortrait(), userHeadView.imgHead);
    }

    public void toHelp(View v) {
        startActivity(new Intent(this, HelpChatActivity.class));
    }

    public void toUserColour(View v) {
        // Request code 100 is shared by several launches here; onActivityResult routes on
        // resultCode alone, so the request code does not pick the handling.
        startActivityForResult(new Intent(this, UserColourListActivity.class), 100);
    }

    public void scannerCode(View v) {
        startActivityForResult(new Intent(this, ScannerActivity.class), 100);
    }

    public void toOrderList(View v) {
        startActivity(new Intent(this, OrderListActivity.class));
    }

    public void toWallet(View v) {
        startActivity(new Intent(this, WalletAccountActivity.class));
    }

    public void toMyQQ(View v) {
        startActivity(new Intent(this, MyQQListActivity.class));
    }

    public void showGetPraiseWindow(View v) {
        // Opens only once the summary map holds at least one entry. The three keys fill published
        // count, likes and favourites in the inflated layout.
        if (likeAndCollection != null && likeAndCollection.size() > 0) {
            View view = getLayoutInflater().inflate(R.layout.user_get_praise_dialog, null);
            setTextView(R.id.txtValue1, likeAndCollection.get("numOfCurrentlyPublishedContent"), view); //已发布内容
            setTextView(R.id.txtValue2, likeAndCollection.get("numOfLightsCurrentlyAcquired"), view); //点赞数
            setTextView(R.id.txtValue3, likeAndCollection.get("numOfFavoritesCurrentlyObtained"), view); //收藏
            view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
            // Stored after the click handler is built; the handler reads the field when clicked,
            // so it sees this dialog.
            dialog = showDialog(view);
        }
    }

    @Override
    public void notifyDataSet() {
        // Ends the pull-to-refresh animation started by the listener in onCreate.
        mRefreshLayout.finishRefresh();
    }

    public void toMyPraiseList(View v) {
        startActivity(new Intent(this, UserPraiseListActivity.class));
    }

    public void toUserPage(View v) {
        UserPageActivity.start(this, "");
    }

    public void toElectric(View v) {
        startActivity(new Intent(this, UserElectricActivity.class));
    }

    public void toFangKe(View v) {
        startActivity(new Intent(this, VisitorActivity.class));
    }

    public void toEditContent(View v) {
        // Its result arrives as EditContentActivity.RESULT_CODE_UPDATE_OK, which repaints only the
        // profile text.
        startActivityForResult(new Intent(this, EditContentActivity.class), 10);
    }

    public void toUserInfo(View v) {
        startActivityForResult(new Intent(this, UserInfoEditActivity.class), 100);
    }

    public void toSetting(View v) {
        startActivityForResult(new Intent(this, SettingActivity.class), 100);
    }

    public void toTransport(View v) {
        startActivityForResult(new Intent(this, TransportOrderListActivity.class), 100);
    }

    public void changeBackground(View v) {
        // Uses BaseActivity's listener form of startActivityForResult. On a successful background
        // change, only the background image is reloaded, from a fresh user snapshot.
        BaseActivity.OnActivityResultListener listener = new BaseActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == UserEditBackgroundActivity.RESULT_CODE_SET_OK) {//修改了背景
                    model = getCurrentUserInfo();
                    loader.displayImage(model.getBackground(), bgMine);
                }
            }
        };
        startActivityForResult(new Intent(this, UserEditBackgroundActivity.class), listener);
    }

    public void toFollowList(View view) {
        Intent intent = new Intent(this, UserFollowFansListActivity.class);
        // Same screen as toFansList; only the "index" extra differs, 0 here and 1 there.
        intent.putExtra("index", 0);
        startActivityForResult(intent, 100);
    }

    public void toFansList(View view) {
        Intent intent = new Intent(this, UserFollowFansListActivity.class);
        intent.putExtra("index", 1);
        startActivityForResult(intent, 100);
    }

    public void showMoreMenu(View v) {
        // Hands the bottom menu the current user as a map, so it reflects model as of the last
        // refresh.
        new MoreMenuBottomView(this, model.toMap()).show();
    }


    /**
     * Rebuilds the tabs from scratch, removing existing ones first. Title order must match
     * viewList order, since tab position is used as the pager index.
     */
    private void refreshTab() {
        String[] titles = new String[]{"有色", "有货"};
        mTabHome.removeAllTabs();
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = mTabHome.newTab();
            View view = LayoutInflater.from(MineActivity5.this).inflate(R.layout.app_default_view_tab_item, null);
            TextView txtItem = (TextView) view.findViewById(R.id.tv_title);
            txtItem.setText(titles[i]);
            tab.setCustomView(view);
            mTabHome.addTab(tab);
        }
    }

    /**
     * Unlike the pull-to-refresh path, this refreshes every page in viewList, not just the visible
     * one.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < viewList.size(); i++) {
                viewList.get(i).onRefresh();
            }
        }
    };

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when fully expanded to minus totalScrollRange when collapsed.
        // For example, with a range of 300 and an offset of -150, alpha = |1/300 × -150| = 0.5.
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // Moves the background by the same offset so it scrolls up with the app bar.
        bgMine.setTranslationY(verticalOffset);
        float alpha = Math.abs(1F / totalScrollRange * verticalOffset);
        contentTitle.setAlpha(alpha);
        findViewById(R.id.statusBar).setAlpha(alpha);
        // At alpha 0 (fully expanded) the title bar is removed from layout so it cannot take
        // touches while invisible.
        if (alpha <= 0F) {
            contentTitle.setVisibility(View.GONE);
        } else {
            contentTitle.setVisibility(View.VISIBLE);
        }

        // Only a fully collapsed bar, alpha of exactly 1 or more, switches the status bar to light
        // mode; any partial collapse cancels it.
        if (alpha >= 1F) {
            StatusBarCompat.changeToLightStatusBar(this);
        } else {
            StatusBarCompat.cancelLightStatusBar(this);
        }
    }

    /**
     * Refreshes only the visible page, swallowing any exception like the pull-to-refresh path. It
     * is used when a product page reports a change.
     */
    public void onRefresh() {
        try {
            viewList.get(viewPager.getCurrentItem()).onRefresh();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches test resultCode only; requestCode is ignored. A scan passes its "data" string
        // to ScanLoginActivity as "uuid".
        if (resultCode == ScannerActivity.RESULT_CODE_SCANNER_OK) {
            Intent intent = new Intent(this, ScanLoginActivity.class);
            intent.putExtra("uuid", data.getStringExtra("data"));
            startActivity(intent);
        } else if (resultCode == UserInfoEditActivity.RESULT_CODE_UPDATE_OK) {
            // Fetches fresh user info first; the header is repainted only once the task calls
            // back.
            new RefreshUserInfoTask(this, new RefreshUserInfoTask.OnRefreshListener() {
                @Override
                public void onResult(String result) {
                    model = getCurrentUserInfo();
                    initView();
                }
            }).execute();
        } else if (resultCode == SettingActivity.RESULT_CODE_LOGIN_OUT) {
            // Logs out of the chat client, then returns to IndexActivity and closes this screen.
            EMClient.getInstance().logout(true);
            startActivity(new Intent(this, IndexActivity.class));
            finish();
        } else if (resultCode == ColorModalActivity.RESULT_CODE_RESET_APP) {
            // The colour mode changed: the app starts again so every screen takes the new theme.
            startActivity(new Intent(this, IndexActivity.class));
            finish();
        } else if (resultCode == EditContentActivity.RESULT_CODE_UPDATE_OK) {
            // Only the profile text changed, so setContent runs instead of a full initView.
            model = getCurrentUserInfo();
            setContent();
        } else if (resultCode == ProductInfoActivity.RESULT_CODE_REFRESH) {
            // A product of the list was deleted or changed on its page.
            onRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the activity hosting this one, so the host decides what back does
        // instead of this screen closing itself.
        getParent().onBackPressed();
    }
}
