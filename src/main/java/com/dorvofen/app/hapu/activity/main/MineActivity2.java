/*
 * Shows a profile screen for the current user: header stats and avatar from the cached UserInfo, a
 * collapsing app bar whose scroll fades in a title bar, and six swipeable pages tied to a six-tab
 * strip. onCreate wires the pull-to-refresh, the app bar listener, the pager and the tab listener,
 * then builds the tabs and fills the header. The pager and tab strip keep each other in step
 * through their listeners, and both index viewList by position. The avatar is also loaded as a
 * bitmap and handed to BitmapBlurUtil, whose resulting Drawable replaces the background image. The
 * other public methods take a View and open screens, dialogs or menus.
 */
package com.dorvofen.app.hapu.activity.main;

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
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.qq.myqq.MyQQListActivity;
import com.dorvofen.app.hapu.activity.setting.SettingActivity;
import com.dorvofen.app.hapu.activity.user.EditContentActivity;
import com.dorvofen.app.hapu.activity.user.UserInfoEditActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.activity.user.electric.UserElectricActivity;
import com.dorvofen.app.hapu.activity.user.userPage.DefaultView;
import com.dorvofen.app.hapu.activity.user.userPage.MoreMenuBottomView;
import com.dorvofen.app.hapu.activity.wallet.account.WalletAccountActivity;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.BitmapBlurUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class MineActivity2 extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    RelativeLayout contentTitle;
    TabLayout mTabHome;
    CustViewPager viewPager;
    SmartRefreshLayout mRefreshLayout;
    ImageView bgMine;
    /**
     * Pages in tab order: entry i is shown by pager page i and driven by tab i, so its size must
     * equal the number of titles in refreshTab.
     */
    List<BaseView> viewList = new ArrayList<>();
    AsyncLoader loaderHead;
    /**
     * Snapshot of the current user, read once in onCreate; initView reads every header value from
     * it and showMoreMenu passes it on as a map.
     */
    UserInfo model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_mine2);
        // Avatar loader built with R.drawable.user_head_normal and true; used only for the small
        // head image in initView.
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        model = getCurrentUserInfo();

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used; no load-more footer.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh goes only to the page currently shown; any exception from the lookup or
                // from the page's onRefresh is caught and ignored, so the screen stays as it was.
                try {
                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                } catch (Exception ex) {

                }
            }
        });
        bgMine = (ImageView) findViewById(R.id.bgMine);
        contentTitle = (RelativeLayout) findViewById(R.id.contentTitle);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        // The activity handles collapse offsets itself in onOffsetChanged, which fades
        // contentTitle and the status bar view.
        appBarLayout.addOnOffsetChangedListener(this);


        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        // All six pages use user id "0" and differ only by type; type "7" is used at positions 2
        // and 4, as two separate instances.
        viewList.add(new DefaultView(this).setUserId("0").setType("0"));
        viewList.add(new DefaultView(this).setUserId("0").setType("1"));
        viewList.add(new DefaultView(this).setUserId("0").setType("7"));
        viewList.add(new DefaultView(this).setUserId("0").setType("2"));
        viewList.add(new DefaultView(this).setUserId("0").setType("7"));
        viewList.add(new DefaultView(this).setUserId("0").setType("8"));

        // A swipe selects the matching tab; the tab listener then sets the pager to that same
        // index, so both paths end on one position.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHome.getTabAt(position).select();
            }
        });
        mTabHome = (TabLayout) findViewById(R.id.tab_home);
        // This listener is added before refreshTab adds tabs. TabLayout selects the first tab
        // added and notifies listeners, so tab 0 gets its selected style through this callback.
        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selected style shows the underline and uses 19sp bold black text;
                // onTabUnselected hides the underline and uses 15sp normal text. Both need each
                // tab to carry the custom view set in refreshTab.
                viewPager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                TextView tv_title = view.findViewById(R.id.tv_title);
                view.findViewById(R.id.lineBottom).setVisibility(View.VISIBLE);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_title.setTextColor(getResources().getColor(R.color.black_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tv_title = view.findViewById(R.id.tv_title);
                view.findViewById(R.id.lineBottom).setVisibility(View.INVISIBLE);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_title.setTextColor(getResources().getColor(R.color.font_black_24));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // refreshTab must run after the listener registration above. initView relies on model,
        // which is set earlier in onCreate.
        refreshTab();
        initView();
    }

    private void initView() {
        // "" + value turns each count into text, so a zero count shows as "0".
        setTextView(R.id.txtZanCount, "" + model.getCollectionNum());
        setTextView(R.id.txtVisitCount, "" + model.getVisitorNum());
        setTextView(R.id.txtUserNo, "Happ号：" + model.getUserId());
        setTextView(R.id.txtNickName, model.getNickName());
        setTextView(R.id.txtCityName, model.getCityName());
        setTextView(R.id.txtElectricityQuantity, "" + model.getElectricityQuantity());
        setTextView(R.id.txtPersonalProfile, model.getPersonalProfile());
        setTextView(R.id.txtFollowNum,""+model.getFollowNum());
        setTextView(R.id.txtFansNum,""+model.getFansNum());

        ImageView imgSex = (ImageView) findViewById(R.id.imgSex);
        // Only the code "2" picks the female icon and label; any other value, including empty,
        // takes the male branch. getSex() must not return null, or equals throws.
        if (model.getSex().equals("2")) {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.women_icon));
            setTextView(R.id.txtSex, "女");
        } else {
            imgSex.setImageDrawable(getResources().getDrawable(R.drawable.man_icon));
            setTextView(R.id.txtSex, "男");
        }

        ImageView img = (ImageView) findViewById(R.id.imgHead2);
        loaderHead.displayImage(model.getHeadPortrait(), img);

        // The same avatar is fetched again as a bitmap, through ToolUtil.getDealUrl, to build the
        // page background.
        ImageLoader.getInstance().loadImage(ToolUtil.getDealUrl(model.getHeadPortrait()), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                // Failed or cancelled loads do nothing, so bgMine keeps what it already showed.
                if (loadedImage != null) {
                    BitmapBlurUtil.addTask(loadedImage, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The Handler receives the processed image as a Drawable in msg.obj
                            // and puts it on bgMine.
                            Drawable backgroundImage = (Drawable) msg.obj;
                            bgMine.setImageDrawable(backgroundImage);
                        }
                    });
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    public void toWallet(View view) {
        Intent intent = new Intent(this, WalletAccountActivity.class);
        startActivity(intent);
    }

    public void toMyQQ(View view) {
        Intent intent = new Intent(this, MyQQListActivity.class);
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
        // Confirming the dialog calls selectImage with 1; a pick then shows a success toast.
        showDialog("更换主页背景", "选择图片", "取消", new onDialogClick() {
            @Override
            public void onClick() {
                selectImage(1, new OnImageSelectListener() {
                    @Override
                    public void onSelect(String path) {
                        showToast("更换成功");
                    }
                });
            }
        }, null);
    }

    public void showMoreButton(View view) {
        // A visible panel becomes GONE and gets the downward arrow; otherwise it becomes VISIBLE
        // with the upward arrow. GONE rather than INVISIBLE frees its space in the layout.
        if (findViewById(R.id.contentMoreButton).getVisibility() == View.VISIBLE) {
            findViewById(R.id.contentMoreButton).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.imgMoreButton)).setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_1));
        } else {
            findViewById(R.id.contentMoreButton).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.imgMoreButton)).setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_top_1));
        }
    }

    public void showMoreMenu(View view) {
        // The menu receives the user as a map built from the snapshot taken in onCreate.
        MoreMenuBottomView customMenu = new MoreMenuBottomView(this, model.toMap());
        customMenu.show();
    }


    /**
     * 刷新标签
     */
    private void refreshTab() {
        String[] temp_title = new String[]{"全部", "心情", "视频", "图文", "小视频", "合集"};
        // Clearing first means a repeat call rebuilds the six tabs instead of appending; titles
        // line up with viewList by index.
        mTabHome.removeAllTabs();
        for (int i = 0; i < temp_title.length; i++) {
            TabLayout.Tab tab = mTabHome.newTab();
            // Each tab uses the custom item layout; the tab listener restyles its tv_title and
            // lineBottom.
            View view = LayoutInflater.from(this).inflate(R.layout.app_default_view_tab_item, null);
            TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setText(temp_title[i]);
            tab.setCustomView(view);
            mTabHome.addTab(tab);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // i runs from 0 when the bar is fully open to -getTotalScrollRange() when it is fully
        // collapsed.
        int parallaxOffset = appBarLayout.getTotalScrollRange();
        // Moving the background by the same offset keeps it in step with the scrolling bar.
        bgMine.setTranslationY(i);
        // tem is the collapsed fraction. With a range of 400 and i = -200, tem = |1/400 × -200| =
        // 0.5, so the title bar is half opaque.
        float tem = Math.abs(1f / parallaxOffset * i);
        contentTitle.setAlpha(tem);
        findViewById(R.id.statusBar).setAlpha(tem);
        // At tem 0 (fully open) the title bar is set GONE rather than only transparent, so it
        // takes no touches.
        if (tem <= 0) {
            contentTitle.setVisibility(View.GONE);
        } else {
            contentTitle.setVisibility(View.VISIBLE);
        }

        // Only a fully collapsed bar (tem 1) switches the status bar to light mode through
        // StatusBarCompat; any partial offset cancels it.
        if (tem >= 1) {
            StatusBarCompat.changeToLightStatusBar(this);
        } else {
            StatusBarCompat.cancelLightStatusBar(this);
        }
    }
}
