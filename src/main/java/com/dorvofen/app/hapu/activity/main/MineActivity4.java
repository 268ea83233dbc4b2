/*
 * Builds the signed-in user's profile screen: a collapsing header with counts, profile text, sex,
 * city and a ringed avatar, over two tabbed pages kept in a swipeable pager. onCreate wires
 * pull-to-refresh, the header scroll listener and the tab/pager pairing, then fills the header
 * from the cached user model and requests like/collection totals over HTTP. Most click handlers
 * open other screens, and onActivityResult reacts to their result codes by rescanning, reloading
 * the user, logging out or redrawing the profile text. The shared model field is the source for
 * every header view and is replaced whenever the user data changes.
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
import com.dorvofen.app.hapu.activity.product.view.ProductView;
import com.dorvofen.app.hapu.activity.qq.myqq.MyQQListActivity;
import com.dorvofen.app.hapu.activity.setting.SettingActivity;
import com.dorvofen.app.hapu.activity.transport.order.TransportOrderListActivity;
import com.dorvofen.app.hapu.activity.user.EditContentActivity;
import com.dorvofen.app.hapu.activity.user.ScanLoginActivity;
import com.dorvofen.app.hapu.activity.user.UserFollowFansListActivity;
import com.dorvofen.app.hapu.activity.user.UserInfoEditActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.activity.user.UserPraiseListActivity;
import com.dorvofen.app.hapu.activity.user.electric.UserElectricActivity;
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

public class MineActivity4 extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    TabLayout mTabHome;

    CustViewPager viewPager;

    /**
     * Pages in tab order; index i here must match tab position i and pager item i, since refresh
     * and tab selection both index by position.
     */
    List<BaseView> viewList = new ArrayList<BaseView>();

    ImageView bgMine;
    RelativeLayout contentTitle;
    SmartRefreshLayout mRefreshLayout;

    AsyncLoader loader;
    AsyncLoader loaderHead;
    /**
     * Cached user info that initView and setContent read; it is reassigned from getCurrentUserInfo
     * after an edit screen reports a change.
     */
    UserInfo model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.app_mine4);
        loader = new AsyncLoader(this);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        model = this.getCurrentUserInfo();

        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(false);
        // A pull refreshes only the page currently shown in the pager; notifyDataSet is what stops
        // the refresh spinner.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                try {
                    // Any exception from the page lookup or its refresh is swallowed, so a pull on
                    // an unready page simply does nothing.
                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                } catch (Exception e) {

                }

            }
        });

        bgMine = this.findViewById(R.id.bgMine);

        String imageNo = ToolUtil.getRandomTestImage();
        // The header background gets an image chosen by ToolUtil.getRandomTestImage, so it can
        // differ on each creation.
        loader.displayImage(imageNo, bgMine);

        contentTitle = this.findViewById(R.id.contentTitle);

        AppBarLayout appBarLayout = (AppBarLayout) this.findViewById(R.id.appbar_layout);
        // The activity itself handles header collapse through onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(this);

        viewPager = this.findViewById(R.id.viewPager);

        // The order of these two adds fixes their tab positions: index 0 and index 1.
        viewList.add(new DefaultView(this).setUserId("0").setType("0"));
        viewList.add(new ProductView(this));
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int index) {
                // Swiping the pager selects the matching tab, which then runs the tab listener
                // below; the mTabHome field is read only when this fires, after it has been
                // assigned.
                mTabHome.getTabAt(index).select();
            }
        });

        mTabHome = this.findViewById(R.id.tab_home);
        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab-to-pager sync; together with the pager listener above this keeps both on the
                // same index whichever one the user moves.
                viewPager.setCurrentItem(tab.getPosition());

                // Tabs carry the custom view from refreshTab, so the title and underline are found
                // inside it; a tab without that view would fail here.
                View v = tab.getCustomView();
                TextView tv = (TextView) v.findViewById(R.id.tv_title);
                v.findViewById(R.id.lineBottom).setVisibility(View.VISIBLE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv.setTextColor(getResources().getColor(R.color.black_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unselected tabs keep the same size and style and differ only by gray text and a
                // hidden underline.
                View v = tab.getCustomView();
                TextView tv = (TextView) v.findViewById(R.id.tv_title);
                v.findViewById(R.id.lineBottom).setVisibility(View.INVISIBLE);

                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv.setTextColor(getResources().getColor(R.color.gray_text));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Runs after the listener is registered, so when the first tab is added and TabLayout
        // selects it, the listener styles it and moves the pager to item 0.
        refreshTab();


        this.initView();

        // Fetches like and collection totals; the result map is kept for showGetPraiseWindow and
        // one of its values fills the count shown in the header.
        HttpUtil.doPost("userPraise/likeAndCollection.html", new HashMap<>(), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult model) {
                // On failure the map stays null, so the praise dialog will not open.
                if (model.isSuccess()) {
                    likeAndCollection = model.getMapList();
                    setTextView(R.id.txtZanCount, (String) model.getMapList().get("acquiredLightsAndCollections"));
                } else {
                    showToast(model.getMessage());
                }
            }
        });

    }

    /**
     * The profile text, or a fixed prompt when stringNotNull rejects it, gets an img tag whose src
     * is the edit icon's resource id written as a decimal number. The ImageGetter parses that
     * number back into the id and loads the drawable, sized 15dp square after dip2px, so the icon
     * sits inline at the end of the text.
     */
    private void setContent() {
        ((TextView) this.findViewById(R.id.txtPersonalProfile)).setText(Html.fromHtml((ToolUtil.stringNotNull(model.getPersonalProfile()) ? model.getPersonalProfile() : "填写个人简介更容易获得关注哦！") + "<img src='" + (R.drawable.user_page_edit_content_icon) + "'/>", new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                d.setBounds(0, 0, ToolUtil.dip2px(getContext(),15), ToolUtil.dip2px(getContext(),15));
                return d;
            }
        }, null));
    }

    /**
     * Fills every header view from model; it is run once at creation and again after a user
     * refresh, so it must only overwrite views, never append.
     */
    private void initView() {

        this.setTextView(R.id.txtVisitCount, (model.getVisitorNum() + ""));
        this.setTextView(R.id.txtFollowNum, (model.getFollowNum() + ""));
        this.setTextView(R.id.txtFansNum, (model.getFansNum() + ""));

        setContent();

        this.setTextView(R.id.txtUserNo, "Hapu号：" + model.getUserId());
        this.setTextView(R.id.txtNickName, model.getNickName());
        this.setTextView(R.id.txtCityName, model.getCity());
        this.setTextView(R.id.txtElectricityQuantity, model.getElectricityQuantity() + "");
        this.setTextView(R.id.txtElectricityQuantity, model.getElectricityQuantity() + "");

        ImageView imgSex = (ImageView) this.findViewById(R.id.imgSex);
        // Sex code "2" picks the women icon and label; any other value falls to the men branch.
        if (model.getSex().equals("2")) {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
            this.setTextView(R.id.txtSex, "女");
        } else {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
            this.setTextView(R.id.txtSex, "男");
        }

        UserHeadView head = this.findViewById(R.id.imgHead2);

        // Three lines are added to the avatar view, each with four CircleModels using 90 as the
        // second argument; the first line starts at 45 and steps by 90, while the other two start
        // at 0 and step by 90 with different color orders.
        List<UserHeadView.CircleModel> list1 = new ArrayList<>();
        list1.add(new UserHeadView.CircleModel(45, 90, getResources().getColor(R.color.zise_text)));
        list1.add(new UserHeadView.CircleModel(135, 90, getResources().getColor(R.color.text_red)));
        list1.add(new UserHeadView.CircleModel(225, 90, getResources().getColor(R.color.orange)));
        list1.add(new UserHeadView.CircleModel(315, 90, getResources().getColor(R.color.blue_text)));
        head.addLine(list1);
        List<UserHeadView.CircleModel> list2 = new ArrayList<>();
        list2.add(new UserHeadView.CircleModel(0, 90, getResources().getColor(R.color.blue_text)));
        list2.add(new UserHeadView.CircleModel(90, 90, getResources().getColor(R.color.orange)));
        list2.add(new UserHeadView.CircleModel(180, 90, getResources().getColor(R.color.text_red)));
        list2.add(new UserHeadView.CircleModel(270, 90, getResources().getColor(R.color.zise_text)));
        head.addLine(list2);

        List<UserHeadView.CircleModel> list3 = new ArrayList<>();
        list3.add(new UserHeadView.CircleModel(0, 90, getResources().getColor(R.color.zise_text)));
        list3.add(new UserHeadView.CircleModel(90, 90, getResources().getColor(R.color.text_red)));
        list3.add(new UserHeadView.CircleModel(180, 90, getResources().getColor(R.color.orange)));
        list3.add(new UserHeadView.CircleModel(270, 90, getResources().getColor(R.color.blue_text)));
        head.addLine(list3);

        // loaderHead shows its default head drawable as the placeholder for the avatar.
        loaderHead.displayImage(model.getHeadPortrait(), head.imgHead);
    }

    public void toUserColour(View v) {
        Intent intent = new Intent(this, UserColourListActivity.class);
        // The request code is not checked in onActivityResult; only the result code chooses what
        // happens.
        startActivityForResult(intent, 100);
    }

    public void scannerCode(View view) {
        Intent intent = new Intent(this, ScannerActivity.class);
        startActivityForResult(intent, 100);
    }

    public void toOrderList(View v) {
        Intent intent = new Intent(this, OrderListActivity.class);
        startActivity(intent);
    }

    public void toWallet(View v) {
        Intent intent = new Intent(this, WalletAccountActivity.class);
        startActivity(intent);
    }

    /**
     * Map from the likeAndCollection request; null until that call succeeds.
     */
    Map<String, String> likeAndCollection;

    public void toMyQQ(View v) {
        Intent intent = new Intent(this, MyQQListActivity.class);
        startActivity(intent);
    }

    public void showGetPraiseWindow(View view) {


        // Does nothing while the totals are missing or empty, so a tap before the request returns
        // has no effect.
        if (likeAndCollection != null && likeAndCollection.size() > 0) {
            View v = this.getLayoutInflater().inflate(R.layout.user_get_praise_dialog, null);

            // These setTextView calls pass the inflated dialog view, so the ids are looked up
            // inside the dialog layout rather than the activity.
            setTextView(R.id.txtValue1, likeAndCollection.get("numOfCurrentlyPublishedContent"), v);
            setTextView(R.id.txtValue2, likeAndCollection.get("numOfLightsCurrentlyAcquired"), v);
            setTextView(R.id.txtValue3, likeAndCollection.get("numOfFavoritesCurrentlyObtained"), v);

            v.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the field after dismissal lets the next tap create a fresh dialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
            dialog = this.showDialog(v);
        }
    }

    /**
     * Ends the pull-to-refresh animation started by the refresh listener in onCreate.
     */
    @Override
    public void notifyDataSet() {
        mRefreshLayout.finishRefresh();
    }

    /**
     * The praise dialog currently shown, stored so its OK button can dismiss it.
     */
    Dialog dialog;

    public void toMyPraiseList(View v) {
        Intent intent = new Intent(this, UserPraiseListActivity.class);
        startActivity(intent);
    }

    public void toUserPage(View v) {
        // An empty id is passed to UserPageActivity.start.
        UserPageActivity.start(this, "");
    }

    public void toElectric(View v) {
        Intent intent = new Intent(this, UserElectricActivity.class);
        startActivity(intent);
    }

    public void toFangKe(View v) {
        Intent intent = new Intent(this, VisitorActivity.class);
        startActivity(intent);
    }

    public void toEditContent(View v) {
        Intent intent = new Intent(this, EditContentActivity.class);
        startActivityForResult(intent, 10);
    }

    public void toUserInfo(View v) {
        Intent intent = new Intent(this, UserInfoEditActivity.class);
        startActivityForResult(intent, 100);
    }

    public void toSetting(View v) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, 100);
    }

    public void toTransport(View v) {
        Intent intent = new Intent(this, TransportOrderListActivity.class);
        startActivityForResult(intent, 100);
    }

    public void toFollowList(View v) {
        Intent intent = new Intent(this, UserFollowFansListActivity.class);
        // The "index" extra picks which list UserFollowFansListActivity opens on: 0 here for
        // follows, 1 in toFansList for fans.
        intent.putExtra("index", 0);
        startActivityForResult(intent, 100);
    }

    public void toFansList(View v) {
        Intent intent = new Intent(this, UserFollowFansListActivity.class);
        intent.putExtra("index", 1);
        startActivityForResult(intent, 100);
    }

    public void showMoreMenu(View view) {
        // The bottom menu gets the user model as a map built at tap time.
        MoreMenuBottomView moreMenuBottomView = new MoreMenuBottomView(this, this.model.toMap());
        moreMenuBottomView.show();
    }

    public void changeBackground(View view) {

    }

    private void refreshTab() {
        // Two titles, matching the two pages in viewList; the loop bound below must stay equal to
        // both.
        String[] mTitles = new String[]{"有色", "有货"};
        // Clears existing tabs first so calling this again does not duplicate them.
        mTabHome.removeAllTabs();

        for (int i = 0; i < 2; i++) {

            TabLayout.Tab tab = mTabHome.newTab();
            // Each tab uses a custom layout holding tv_title and lineBottom, which the selection
            // listener styles.
            View v = LayoutInflater.from(this).inflate(R.layout.app_default_view_tab_item, null);
            TextView title = (TextView) v.findViewById(R.id.tv_title);
            title.setText(mTitles[i]);
            tab.setCustomView(v);
            //添加tab
            mTabHome.addTab(tab);
        }
    }


    /**
     * i is the app bar offset, 0 when fully expanded and -totalScrollRange when collapsed. The
     * background moves by i, and the title and status bar fade in by |i|/range: for range 300 and
     * i = -150, offset is 0.5, so the title is visible at half opacity with a dark status bar; at
     * i = -300 the offset reaches 1 and the light status bar is used.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();

        bgMine.setTranslationY(i);
        float offset = Math.abs((1.0f / totalScrollRange) * i);
        contentTitle.setAlpha(offset);
        this.findViewById(R.id.statusBar).setAlpha(offset);
        // The title is removed from layout only when fully expanded, so it takes no touches while
        // invisible.
        if (offset <= 0) {
            contentTitle.setVisibility(View.GONE);
        } else {
            contentTitle.setVisibility(View.VISIBLE);
        }
        if (offset >= 1) {
            StatusBarCompat.changeToLightStatusBar(this);
        } else {
            StatusBarCompat.cancelLightStatusBar(this);
        }

    }


    /**
     * Same page-refresh logic as the pull listener, refreshing only the current pager item.
     */
    public void onRefresh() {
        try {
            viewList.get(viewPager.getCurrentItem()).onRefresh();
        } catch (Exception e) {

        }

    }


    /**
     * Unlike onRefresh, this refreshes every page in viewList, not only the visible one.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Branches test resultCode only, in this order; a scan result needs data to carry the
        // scanned "data" string, which is passed on as the "uuid" extra.
        if (resultCode == ScannerActivity.RESULT_CODE_SCANNER_OK) {
            //扫一扫结果
            Intent intent = new Intent(this, ScanLoginActivity.class);
            intent.putExtra("uuid", data.getStringExtra("data"));
            startActivity(intent);
        } else if (resultCode == UserInfoEditActivity.RESULT_CODE_UPDATE_OK) {
            //刷新用户信息
            new RefreshUserInfoTask(this, new RefreshUserInfoTask.OnRefreshListener() {
                @Override
                public void onResult(String myHapuId) {
                    model = MineActivity4.this.getCurrentUserInfo();
                    initView();
                }
            }).execute();
        } else if (resultCode == SettingActivity.RESULT_CODE_LOGIN_OUT) {
            // Logs out of the chat client before returning to IndexActivity and closing this
            // screen.
            EMClient.getInstance().logout(true);
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finish();
        } else if (resultCode == EditContentActivity.RESULT_CODE_UPDATE_OK) {
            // Only the profile text changes here, so just setContent is rerun instead of the whole
            // header.
            model = this.getCurrentUserInfo();
            setContent();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the parent activity, so this screen expects to be embedded in one;
        // getParent returns null otherwise.
        this.getParent().onBackPressed();
    }
}
