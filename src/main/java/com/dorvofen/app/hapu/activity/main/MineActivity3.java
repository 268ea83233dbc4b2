/*
 * Shows a profile screen for the current user with a collapsing header, pull-to-refresh and two
 * pages (a DefaultView feed and a ProductView) tied to a two-tab strip. The background shows a
 * random image from ToolUtil and follows both the app bar offset and the drag of the refresh
 * header. initView fills the header from the cached UserInfo and draws the avatar inside three
 * rings of colored CircleModel entries through UserHeadView. The public methods that take a View
 * open other screens, several of them for a result. onActivityResult acts on the returned result
 * code: it shows scanned text, reloads the user and redraws the header, or logs out and returns to
 * IndexActivity.
 */
package com.dorvofen.app.hapu.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.dorvofen.app.hapu.activity.user.UserFollowFansListActivity;
import com.dorvofen.app.hapu.activity.user.UserInfoEditActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.activity.user.UserPraiseListActivity;
import com.dorvofen.app.hapu.activity.user.electric.UserElectricActivity;
import com.dorvofen.app.hapu.activity.user.userPage.DefaultView;
import com.dorvofen.app.hapu.activity.user.userPage.MoreMenuBottomView;
import com.dorvofen.app.hapu.activity.util.ScannerActivity;
import com.dorvofen.app.hapu.activity.wallet.account.WalletAccountActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.task.RefreshUserInfoTask;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.view.userHead.UserHeadView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class MineActivity3 extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    RelativeLayout contentTitle;
    TabLayout mTabHome;
    CustViewPager viewPager;
    SmartRefreshLayout mRefreshLayout;
    ImageView bgMine;
    List<BaseView> viewList = new ArrayList<>();
    /**
     * Plain loader, used only for the random background image.
     */
    AsyncLoader loader;
    /**
     * Avatar loader built with R.drawable.user_head_normal and true.
     */
    AsyncLoader loaderHead;
    /**
     * Cached current user; onActivityResult replaces it after a profile update and calls initView
     * again.
     */
    UserInfo model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_mine3);
        loader = new AsyncLoader(this);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        model = getCurrentUserInfo();

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                try {
                    // Only the visible page is refreshed; any exception is caught and ignored.
                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                } catch (Exception ex) {

                }
            }
        });
        // While the refresh header is pulled, the background moves by the header's offset.
        // onOffsetChanged writes the same translationY when the app bar scrolls, so the most
        // recent callback sets the final position.
        mRefreshLayout.setOnMultiListener(new SimpleMultiListener(){
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, extendHeight);
                bgMine.setTranslationY(offset);
            }
        });
        bgMine = (ImageView) findViewById(R.id.bgMine);
        // The background comes from ToolUtil.getRandomTestImage on each creation, not from the
        // user's data.
        String ad=ToolUtil.getRandomTestImage();
        loader.displayImage(ad, bgMine);
        contentTitle = (RelativeLayout) findViewById(R.id.contentTitle);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);


        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        // Two pages, in the order of the titles in refreshTab: index 0 is the DefaultView of type
        // "0" for user "0", and index 1 is the ProductView.
        viewList.add(new DefaultView(this).setUserId("0").setType("0"));
        viewList.add(new ProductView(this));

        // A swipe selects the tab at the same position; the tab listener then moves the pager to
        // that index.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHome.getTabAt(position).select();
            }
        });
        mTabHome = (TabLayout) findViewById(R.id.tab_home);
        // This listener is added before refreshTab adds tabs, so the automatic selection of tab 0
        // runs through it and styles that tab.
        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                TextView tv_title = view.findViewById(R.id.tv_title);
                view.findViewById(R.id.lineBottom).setVisibility(View.VISIBLE);
                // Selected and unselected tabs both use 14sp normal text; only the underline and
                // the color (black_text against gray_text) change.
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_title.setTextColor(getResources().getColor(R.color.black_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tv_title = view.findViewById(R.id.tv_title);
                view.findViewById(R.id.lineBottom).setVisibility(View.INVISIBLE);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_title.setTextColor(getResources().getColor(R.color.gray_text));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // refreshTab must follow the listener setup. initView needs model, which is read at the
        // top of onCreate.
        refreshTab();
        initView();
    }

    private void initView() {
        // "" + value turns each count into text; a zero count shows as "0".
        setTextView(R.id.txtZanCount, "" + model.getCollectionNum());
        setTextView(R.id.txtVisitCount, "" + model.getVisitorNum());
        setTextView(R.id.txtUserNo, "Hapu号：" + model.getUserId());
        setTextView(R.id.txtNickName, model.getNickName());
        // The city is read through getCity() here.
        setTextView(R.id.txtCityName, model.getCity());
        setTextView(R.id.txtElectricityQuantity, "" + model.getElectricityQuantity());
        setTextView(R.id.txtPersonalProfile, model.getPersonalProfile());
        setTextView(R.id.txtFollowNum, "" + model.getFollowNum());
        setTextView(R.id.txtFansNum, "" + model.getFansNum());

        ImageView imgSex = (ImageView) findViewById(R.id.imgSex);
        // Only "2" picks the female icon and label; every other value takes the male branch.
        // getSex() must not be null.
        if (model.getSex().equals("2")) {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
            setTextView(R.id.txtSex, "女");
        } else {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
            setTextView(R.id.txtSex, "男");
        }

        UserHeadView img = (UserHeadView) findViewById(R.id.imgHead2);
        // Each addLine call passes one list of four CircleModel entries. Within a list the first
        // argument steps by 90 (45 to 315 in the first list, 0 to 270 in the other two), the
        // second is always 90, and the order of the four colors changes from list to list.
        List<UserHeadView.CircleModel> model1 = new ArrayList<>();
        model1.add(new UserHeadView.CircleModel(45, 90, getResources().getColor(R.color.zise_text)));
        model1.add(new UserHeadView.CircleModel(135, 90, getResources().getColor(R.color.text_red)));
        model1.add(new UserHeadView.CircleModel(225, 90, getResources().getColor(R.color.orange)));
        model1.add(new UserHeadView.CircleModel(315, 90, getResources().getColor(R.color.blue_text)));
        img.addLine(model1);

        List<UserHeadView.CircleModel> model2 = new ArrayList<>();
        model2.add(new UserHeadView.CircleModel(0, 90, getResources().getColor(R.color.blue_text)));
        model2.add(new UserHeadView.CircleModel(90, 90, getResources().getColor(R.color.orange)));
        model2.add(new UserHeadView.CircleModel(180, 90, getResources().getColor(R.color.text_red)));
        model2.add(new UserHeadView.CircleModel(270, 90, getResources().getColor(R.color.zise_text)));
        img.addLine(model2);

        List<UserHeadView.CircleModel> model3 = new ArrayList<>();
        model3.add(new UserHeadView.CircleModel(0, 90, getResources().getColor(R.color.zise_text)));
        model3.add(new UserHeadView.CircleModel(90, 90, getResources().getColor(R.color.text_red)));
        model3.add(new UserHeadView.CircleModel(180, 90, getResources().getColor(R.color.orange)));
        model3.add(new UserHeadView.CircleModel(270, 90, getResources().getColor(R.color.blue_text)));
        img.addLine(model3);

        // The avatar goes into the view's imgHead child and shows the head loader's placeholder
        // until it loads.
        loaderHead.displayImage(model.getHeadPortrait(), img.imgHead);

    }

    public void scannerCode(View view) {
        // Started with request code 100; the scan result returns through onActivityResult, which
        // branches on the result code.
        startActivityForResult(new Intent(this, ScannerActivity.class), 100);
    }

    public void toOrderList(View view) {
        Intent intent = new Intent(this, OrderListActivity.class);
        startActivity(intent);
    }

    //我的钱包
    public void toWallet(View view) {
        Intent intent = new Intent(this, WalletAccountActivity.class);
        startActivity(intent);
    }

    public void toMyQQ(View view) {
        Intent intent = new Intent(this, MyQQListActivity.class);
        startActivity(intent);
    }

    public void toMyPraiseList(View view){
        Intent intent = new Intent(this, UserPraiseListActivity.class);
        startActivity(intent);
    }

    public void toUserPage(View view) {
        UserPageActivity.start(this, "");
    }

    public void toElectric(View view) {
        startActivity(new Intent(this, UserElectricActivity.class));
    }

    public void toEditContent(View view) {
        startActivityForResult(new Intent(this, EditContentActivity.class), 10);
    }

    public void toUserInfo(View view) {
        startActivityForResult(new Intent(this, UserInfoEditActivity.class), 100);
    }

    public void toSetting(View view) {
        startActivityForResult(new Intent(this, SettingActivity.class), 100);
    }

    public void changeBackground(View view) {
    }

    public void toTransport(View view) {
        startActivityForResult(new Intent(this, TransportOrderListActivity.class), 100);
    }

    public void toFollowList(View view) {
        Intent intent = new Intent(this, UserFollowFansListActivity.class);
        // The follow and fans entries differ only in the "index" extra: 0 here and 1 in
        // toFansList.
        intent.putExtra("index", 0);
        startActivityForResult(intent, 100);
    }
    public void toFansList(View view) {
        Intent intent = new Intent(this, UserFollowFansListActivity.class);
        intent.putExtra("index", 1);
        startActivityForResult(intent, 100);
    }

    public void showMoreMenu(View view) {
        MoreMenuBottomView customMenu = new MoreMenuBottomView(this, model.toMap());
        customMenu.show();
    }

    /**
     * 刷新标签
     */
    private void refreshTab() {
        // Two titles, matching the two entries of viewList by index.
        String[] temp_title = new String[]{"有色", "有货"};
        mTabHome.removeAllTabs();
        for (int i = 0; i < temp_title.length; i++) {
            TabLayout.Tab tab = mTabHome.newTab();
            View view = LayoutInflater.from(this).inflate(R.layout.app_default_view_tab_item, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setText(temp_title[i]);
            tab.setCustomView(view);
            mTabHome.addTab(tab);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int parallaxOffset = appBarLayout.getTotalScrollRange();
        bgMine.setTranslationY(i);
        // Example: with a range of 300 and i = -300, tem = 1, so the title bar is fully opaque and
        // the status bar switches to light mode.
        float tem = Math.abs(1f / parallaxOffset * i);
        contentTitle.setAlpha(tem);
        findViewById(R.id.statusBar).setAlpha(tem);
        if (tem <= 0) {
            contentTitle.setVisibility(View.GONE);
        } else {
            contentTitle.setVisibility(View.VISIBLE);
        }

        if (tem >= 1) {
            StatusBarCompat.changeToLightStatusBar(this);
        } else {
            StatusBarCompat.cancelLightStatusBar(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches test only resultCode, not requestCode, so any screen started for a result that
        // returns one of these codes triggers its branch. The scanner branch needs a non-null data
        // Intent carrying a "data" extra.
        if (resultCode == ScannerActivity.RESULT_CODE_SCANNER_OK) {
            String text = data.getStringExtra("data");
            showToast(text);
        } else if (resultCode == UserInfoEditActivity.RESULT_CODE_UPDATE_OK) {
            // After the task reports its result, model is read again from getCurrentUserInfo and
            // initView fills the header anew.
            new RefreshUserInfoTask(this, new RefreshUserInfoTask.OnRefreshListener() {
                @Override
                public void onResult(String result) {
                    model = getCurrentUserInfo();
                    initView();
                }
            }).execute();
        } else if (resultCode == SettingActivity.RESULT_CODE_LOGIN_OUT) {
            //退出
            EMClient.getInstance().logout(true);
            // After the EMClient logout, IndexActivity opens and this screen finishes, so Back
            // does not return to the profile.
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * On any broadcast it refreshes every page in viewList, whereas pull-to-refresh refreshes only
     * the current page.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          for (int i=0; i<viewList.size(); i++){
              viewList.get(i).onRefresh();
          }
        }
    };

    @Override
    public void onBackPressed() {
        // Back goes to the parent activity, so this screen expects to run embedded in one;
        // getParent() returns null otherwise, and this call would throw.
        getParent().onBackPressed();
    }
}
