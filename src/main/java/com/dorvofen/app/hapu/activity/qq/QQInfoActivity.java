/*
 * Shows one social group's page and drives publishing into that group. onCreate builds three
 * content pages and a tab strip that stay in step. It then sends two requests: the details
 * response replaces the data map and fills the header, and the member request fills a strip of
 * member rows. Join and quit buttons post to the server and change the local hasJoin flag. Every
 * publish screen is started with request code 100, and onActivityResult routes by result code
 * alone, either to the next screen in the chain or to a background publish task.
 */
package com.dorvofen.app.hapu.activity.qq;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.DynamicAddActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.DynamicAddSelectImageActivity;
import com.dorvofen.app.hapu.activity.main.PublishPreActivity;
import com.dorvofen.app.hapu.activity.product.add.ProductAddActivity;
import com.dorvofen.app.hapu.activity.product.add.ProductAddSelectImageActivity;
import com.dorvofen.app.hapu.activity.qq.info.DefaultListView;
import com.dorvofen.app.hapu.activity.qq.info.QQInfoProductView;
import com.dorvofen.app.hapu.activity.qq.mater.QQMasterDetailActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.task.publish.PublishDynamicImageTask;
import com.dorvofen.app.hapu.task.publish.PublishDynamicTextTask;
import com.dorvofen.app.hapu.task.publish.PublishDynamicVideoTask;
import com.dorvofen.app.hapu.task.publish.PublishProductImageTask;
import com.dorvofen.app.hapu.task.publish.PublishProductVideoTask;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.widget.CustCheckBox;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qiu.niorgai.StatusBarCompat;

/**
 * Also listens to app bar offsets, so the collapsed title bar fades in as the header scrolls away.
 */
public class QQInfoActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener{
    ImageView bgMine;

    RelativeLayout contentTitle;
    Toolbar toolBar;
    SmartRefreshLayout mRefreshLayout;
    /**
     * loader supplies the placeholder for member-row avatars; loaderHead supplies the placeholder
     * for the group icon and the avatar slots.
     */
    AsyncLoader loader, loaderHead;
    /**
     * data starts as the launching intent's extras and is replaced by the details response;
     * publishing and refreshJoin read it, and join and quit change its hasJoin entry. socialUser
     * stays null until the details response carries a non-empty socialUser list.
     */
    Map<String, String> data, socialUser;

    TabLayout mTabHome;
    CustViewPager viewPager;
    /**
     * The order must match the tabs built in refreshTab. Index 0 is the newest list, 1 the hot
     * list and 2 the product page, and toShare and onPageSelected both rely on these positions.
     */
    List<BaseView> viewList = new ArrayList<BaseView>();
    String socialId;

    /**
     * Copies every map entry into the intent as a string extra; onCreate reads them back through
     * getIntentData and expects a socialId key among them.
     */
    public static void start(Context context, Map<String, String> data) {
        Intent intent = new Intent(context, QQInfoActivity.class);
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        context.startActivity(intent);
    }

    /**
     * Lighter entry point for callers that only know the group id. Everything else on the page is
     * fetched in onCreate.
     */
    public static void start(Context context, String socialId) {
        Intent intent = new Intent(context, QQInfoActivity.class);
        intent.putExtra("socialId", socialId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_info);

        // If the extras lack socialId, every request below is sent with a null id.
        data = this.getIntentData();
        socialId = data.get("socialId");

        StatusBarCompat.translucentStatusBar(this, true);//透明状态栏

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);

        bgMine = (ImageView) findViewById(R.id.bgMine);
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        contentTitle = (RelativeLayout) findViewById(R.id.contentTitle);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh reloads only the visible page. Any exception from the lookup or the
        // reload is swallowed, and finishRefresh runs in every case so the spinner always stops.
        // Load-more is disabled above, so this is the layout's only gesture.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                try {
                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                } catch (Exception e) {
                }
                refreshlayout.finishRefresh();
            }
        });

        ((AppBarLayout) findViewById(R.id.appbar_layout)).addOnOffsetChangedListener(this);

        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        // Both list pages are the same class pointed at different endpoints. Only the product page
        // at index 2 is a different type, which matters to changeView and toShare.
        viewList.add(new DefaultListView(this).setUrl("social/queryNewPublishList.html").setSocialId(socialId).setSleepMills(0));
        viewList.add(new DefaultListView(this).setUrl("social/queryHotPublishList.html").setSocialId(socialId).setSleepMills(1));
        viewList.add(new QQInfoProductView(this).setSocialId(socialId));

        // Keeps the tab strip following swipes. The layout-switch icon is hidden on the product
        // page because changeView only affects DefaultListView pages.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                // mTabHome is assigned further down; this only works because the callback runs
                // after onCreate has set the field.
                mTabHome.getTabAt(position).select();
                findViewById(R.id.imgChange).setVisibility(View.VISIBLE);
                if (position == 2) {
                    findViewById(R.id.imgChange).setVisibility(View.GONE);
                }
            }
        });

        mTabHome = (TabLayout) findViewById(R.id.tab_home);
        // Together with the pager listener this keeps tabs and pages in step. Selected tabs get
        // 19sp bold dark text and a visible underline; unselected tabs return to 15sp normal text
        // and an underline set to INVISIBLE, so the tab keeps its height. getCustomView assumes
        // the tab came from refreshTab.
        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                View view = tab.getCustomView();
                TextView txt_Item = view.findViewById(R.id.tv_title);
                view.findViewById(R.id.lineBottom).setVisibility(View.VISIBLE);
                txt_Item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                txt_Item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                txt_Item.setTextColor(getResources().getColor(R.color.black_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView txt_Item = view.findViewById(R.id.tv_title);
                view.findViewById(R.id.lineBottom).setVisibility(View.INVISIBLE);
                txt_Item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                txt_Item.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                txt_Item.setTextColor(getResources().getColor(R.color.font_black_24));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Must run after the listener is registered. TabLayout selects the first tab added to an
        // empty strip, so that is how the first tab gets its selected style and the pager lands on
        // page 0.
        refreshTab();

        Map<String, String> map = new HashMap<>();
        map.put("socialId", socialId);

        // On success the whole data map is replaced by the response map, so intent extras not
        // echoed back are lost, and initView runs. On failure only a toast appears, and the
        // header, socialUser and join buttons keep their layout defaults.
        HttpUtil.doPost("social/getSocialDetails.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data = result.getMapList();
                    initView();
                } else {
                    showToast(result.getMessage());
                }
            }
        });

        // Runs alongside the details request and does not depend on it, so the member strip can
        // appear before or after the header.
        loadUserList();
    }

    /**
     * 初始化设置界面
     */
    private void initView() {
        // Called only from a successful details response, so every data lookup here reads server
        // fields.
        setTextView(R.id.txtSocialName, data.get("socialTitle"));

        // The notice block is hidden first and shown again only when ToolUtil.stringNotNull
        // accepts the notice text, so an empty notice leaves no gap.
        findViewById(R.id.contentNotice).setVisibility(View.GONE);
        if (ToolUtil.stringNotNull(data.get("socialNotice"))) {
            findViewById(R.id.contentNotice).setVisibility(View.VISIBLE);
            setTextView(R.id.txtSocialNotice, data.get("socialNotice"));
        }

        setTextView(R.id.txtUserCount, data.get("totalUser") + "人加入");
        setTextView(R.id.txtContentCount, data.get("totalPublish") + "篇内容");

        ImageView imgQQHead = (ImageView) findViewById(R.id.imgQQHead);
        ImageView imgHead2 = (ImageView) findViewById(R.id.imgHead2);
        // The same icon fills two views: the large header image and the second image that sits in
        // the collapsed title area.
        loaderHead.displayImage(data.get("socialIco"), imgQQHead);
        loaderHead.displayImage(data.get("socialIco"), imgHead2);

        // The socialUser field is JSON text that ToolUtil parses into a list of maps. Its first
        // entry becomes socialUser, which toQQDetail, toUserList and showJoinTip all read.
        List<Map<String, String>> userList = ToolUtil.jsonToList(data.get("socialUser"));
        if (userList != null && userList.size() > 0) {
            socialUser = userList.get(0);

            LinearLayout contentImages = (LinearLayout) findViewById(R.id.contentUserImageList);

            // Fills the fixed avatar slots already in the layout, one user per slot. For example,
            // with five slots and three users, slots 0 to 2 show avatars; get(3) throws, the catch
            // leaves map null, and slots 3 and 4 are hidden. An empty list skips the block and
            // leaves every slot as laid out.
            for (int i = 0; i < contentImages.getChildCount(); i++) {
                Map<String, String> map = null;
                try {
                    map = userList.get(i);
                } catch (Exception e) {
                }
                if (map != null) {
                    ImageView view = (ImageView) contentImages.getChildAt(i);
                    loaderHead.displayImage(map.get("userImg"), view);
                } else {
                    contentImages.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }

        // Called last so the join buttons reflect the hasJoin value from the new data map.
        refreshJoin();
    }

    /**
     * 加载用户列表
     */
    private void loadUserList() {
        // Clears the container first so a repeat call does not stack duplicate rows. It then
        // requests only page 1, sized by SysConstant.PAGE_LIMIT_SHORT, and adds one row per user
        // plus a trailing row that opens the full list.
        final LinearLayout contentUserList = (LinearLayout) findViewById(R.id.contentUserList);
        contentUserList.removeAllViews();

        Map<String, String> params = new HashMap<>();
        params.put("socialId", socialId);
        params.put("page", "1");
        params.put("row", SysConstant.PAGE_LIMIT_SHORT);
        HttpUtil.doPost("social/querySocialUserList.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    List<Map<String, String>> dataList = result.getResultList();
                    for (int i = 0; i < dataList.size(); i++) {
                        // Declared final because the click listener below captures it to open that
                        // user's page.
                        final Map<String, String> m = dataList.get(i);
                        View dataView = getLayoutInflater().inflate(R.layout.qq_info_head_view_user_item, null);

                        ImageView imgHead = (ImageView) dataView.findViewById(R.id.imgHead);
                        loader.displayImage(m.get("userImg"), imgHead);

                        setTextView(R.id.txtNickName, m.get("userName"), dataView);

                        // Only the exact string "1" marks a member as master. Other members get
                        // INVISIBLE rather than GONE, so every row keeps the same layout.
                        if (m.get("isMaster") != null && m.get("isMaster").equals("1")) {
                            dataView.findViewById(R.id.txtUserTip).setVisibility(View.VISIBLE);
                        } else {
                            dataView.findViewById(R.id.txtUserTip).setVisibility(View.INVISIBLE);
                        }

                        dataView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserPageActivity.start(QQInfoActivity.this, m.get("userNo"));
                            }
                        });

                        contentUserList.addView(dataView);
                    }

                    // Added after the user rows even when the page is empty, so the full member
                    // list stays reachable.
                    View dataView = getLayoutInflater().inflate(R.layout.qq_info_head_view_user_item_more, null);
                    dataView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toUserList(v);
                        }
                    });
                    contentUserList.addView(dataView);

                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Both containers are hidden first so exactly one ends up visible. hasJoin "1" shows the
     * joined state; any other value, including a missing key, shows the join button.
     */
    private void refreshJoin() {
        findViewById(R.id.contentJoinNo).setVisibility(View.GONE);
        findViewById(R.id.contentJoinYes).setVisibility(View.GONE);

        if (data.get("hasJoin") != null && data.get("hasJoin").equals("1")) {
            findViewById(R.id.contentJoinYes).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contentJoinNo).setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示内容发布界面
     */
    public void showAddPop(View v) {
        // Each option closes the bottom sheet and opens an image picker with the group id and
        // title. The picker's answer comes back through onActivityResult, which looks only at the
        // result code.
        View view = getLayoutInflater().inflate(R.layout.qq_info_add_pop, null);

        view.findViewById(R.id.contentYouSe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                Intent intent = new Intent(QQInfoActivity.this, DynamicAddSelectImageActivity.class);
                intent.putExtra("socialId", socialId);
                intent.putExtra("socialTitle", data.get("socialTitle"));
                startActivityForResult(intent, 100);
            }
        });

        view.findViewById(R.id.contentYouHuo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
                Intent intent = new Intent(QQInfoActivity.this, ProductAddSelectImageActivity.class);
                intent.putExtra("socialId", socialId);
                intent.putExtra("socialTitle", data.get("socialTitle"));
                startActivityForResult(intent, 100);
            }
        });

        baseActivity.showBottomView(view);
    }


    /**
     * 查看详细资料
     */
    public void toQQDetail(View v) {

        // Opens the master detail screen only when the current user is the socialUser loaded from
        // the details response. Before that response arrives socialUser is null, so the plain
        // detail screen opens. Both screens receive every entry of data as extras.
        if (socialUser != null && getCurrentUserId().equals(socialUser.get("userNo"))) {
            startActivity(putIntent(new Intent(this, QQMasterDetailActivity.class), data));
        } else {
            startActivity(putIntent(new Intent(this, QQDetailActivity.class), data));
        }
    }

    /**
     * 分享
     */
    public void toShare(View v) {
        // Shares whatever rows the newest list at index 0 has loaded so far, serialized as JSON;
        // the cast depends on the order set in onCreate.
        Intent intent = putIntent(new Intent(this, QQInfoShareActivity.class), data);
        intent.putExtra("dataList", ToolUtil.listToJson(((DefaultListView) viewList.get(0)).dataList));
        startActivity(intent);
    }

    /**
     * 查看公告
     */
    public void showSysNotice(View v) {
        // Reuses the notice text from data in a bottom sheet whose close button dismisses it.
        View view = getLayoutInflater().inflate(R.layout.qq_info_sys_notice, null);
        setTextView(R.id.txtSocialNotice, data.get("socialNotice"), view);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePop();
            }
        });

        showBottomView(view);
    }

    /**
     * 跳转到成员列表
     */
    public void toUserList(View v) {
        // socialUser entries are added as extras only when the details response supplied one;
        // otherwise just socialId is sent.
        Intent intent = new Intent(this, QQUserListActivity.class);
        intent.putExtra("socialId", socialId);

        if (socialUser != null) {
            startActivity(putIntent(intent, socialUser));
        } else {
            startActivity(intent);
        }
    }

    /**
     * 退出圈圈
     */
    public void exitJoinQQ(View v) {
        // On success only the local hasJoin flag and the buttons change; the member counts and
        // avatar strip are not reloaded.
        Map<String, String> map = new HashMap<>();
        map.put("socialId", socialId);

        HttpUtil.doPost("social/quitSocial.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data.put("hasJoin", "0");
                    showToast("已退出圈圈");
                    refreshJoin();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 加入圈圏
     */
    public void joinQQ(View v) {

        // Order matters: the flag is set before refreshJoin swaps the buttons, and the follow
        // prompt appears only after the join succeeded.
        Map<String, String> map = new HashMap<>();
        map.put("socialId", socialId);

        HttpUtil.doPost("social/joinSocial.html", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data.put("hasJoin", "1");

                    refreshJoin();

                    showJoinTip();

                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Held so the OK button can dismiss the dialog; it is reset to null after dismissal, and the
     * isShowing check stops a second dismiss.
     */
    Dialog dialog;

    /**
     * 显示 加入提示
     */
    private void showJoinTip() {
        // An empty map stands in when no owner was loaded, so the size check in the OK handler
        // skips the follow request instead of hitting a null map.
        if (socialUser == null) {
            socialUser = new HashMap<>();
        }

        View view = getLayoutInflater().inflate(R.layout.qq_info_join_qq_tip_view2, null);
        setTextView(R.id.txtTip, "同时关注圈主“" + socialUser.get("userName") + "”", view);

        final CustCheckBox checkbox = (CustCheckBox) view.findViewById(R.id.checkbox);
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows only when the box is checked and an owner is known; otherwise the plain
                // join-success toast is shown. In both cases the dialog closes at once, without
                // waiting for the follow response.
                if (checkbox.isChecked() && socialUser.size() > 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("followUserNo", socialUser.get("userNo"));
                    HttpUtil.doPost("userFollow/addFollow.html", map, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("已关注圈主");
                            } else {
                                showToast(result.getMessage());
                            }
                        }
                    });
                } else {
                    showToast("加入圈圈成功");
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        // After showing, the content view's grandparent container is made transparent. If the view
        // hierarchy has a different shape, the cast or null parent throws and is ignored, and the
        // dialog keeps its default background.
        dialog = showDialog(view);
        try {
            View view2 = (View) view.getParent().getParent();
            view2.setBackgroundColor(getResources().getColor(R.color.transparent));
        } catch (Exception e) {

        }
    }


    /**
     * 切换视图
     */
    public void changeView(View v) {
        // The icon's tag holds the current mode, starting from the value set in the layout. A tag
        // of "listView" switches every DefaultListView to the recycler layout and stores
        // "recycleView"; any other tag switches them back. The product page is never changed.
        ImageView imgChange = (ImageView) v;
        String tag = imgChange.getTag().toString();
        if (tag.equals("listView")) {
            imgChange.setTag("recycleView");
            imgChange.setImageDrawable(getResources().getDrawable(R.drawable.icon_qie_huan_01));
            for (int i = 0; i < viewList.size(); i++) {
                if (viewList.get(i) instanceof DefaultListView) {
                    ((DefaultListView) viewList.get(i)).changeToRecycleView();
                }
            }
        } else {
            imgChange.setImageDrawable(getResources().getDrawable(R.drawable.icon_qie_huan_02));
            imgChange.setTag("listView");

            for (int i = 0; i < viewList.size(); i++) {
                if (viewList.get(i) instanceof DefaultListView) {
                    ((DefaultListView) viewList.get(i)).changeToListView();
                }
            }
        }
    }

    /**
     * 刷新Tab
     */
    private void refreshTab() {
        // Three titles in the same order as viewList. removeAllTabs first so a repeat call
        // rebuilds the strip instead of adding more tabs.
        String[] title = {"最新", "最热", "好物"};
        mTabHome.removeAllTabs();

        for (int i = 0; i < title.length; i++) {
            TabLayout.Tab tab = mTabHome.newTab();
            View view = LayoutInflater.from(this).inflate(R.layout.app_default_view_tab_item, null);
            TextView txt_Item = view.findViewById(R.id.tv_title);
            txt_Item.setText(title[i]);
            tab.setCustomView(view);
            mTabHome.addTab(tab);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset runs from 0 when fully expanded down to minus the total scroll range when
        // collapsed, so the alpha is the collapsed fraction. For example, with a range of 300 and
        // an offset of -150 the alpha is 0.5. The title bar is then visible at half opacity and
        // the status bar stays dark-icon-free; at -300 the alpha reaches 1 and the status bar
        // switches to light mode.
        float mAlpha = Math.abs(1.f / appBarLayout.getTotalScrollRange() * i);
        Log.e("mAlpha", mAlpha + "");
        contentTitle.setAlpha(mAlpha);

        if (mAlpha <= 0) {
            contentTitle.setVisibility(View.GONE);
        } else {
            contentTitle.setVisibility(View.VISIBLE);
        }
        if (mAlpha >= 1) {
            StatusBarCompat.changeToLightStatusBar(this);
        } else {
            StatusBarCompat.cancelLightStatusBar(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The chain is picker, then editor, then publish task, and every step is started with
        // request code 100. The branches test result codes from four different classes; if two of
        // them shared a value, the earlier branch would win.
        if (resultCode == PublishPreActivity.RESULT_CODE_PUBLISH_DYNAMIC) {
            // 重新选择动态图片
            startActivityForResult(new Intent(QQInfoActivity.this, DynamicAddSelectImageActivity.class), 100);
        } else if (resultCode == PublishPreActivity.RESULT_CODE_PUBLISH_PRODUCT) {
            // 重新选择好物图片
            startActivityForResult(new Intent(QQInfoActivity.this, ProductAddSelectImageActivity.class), 100);
        } else if (resultCode == DynamicAddSelectImageActivity.RESULT_CODE_ADD_TEXT) {
            // 发布纯文字动态
            Map<String, String> map = getIntentData(intent);
            // Text-only posts skip the editor: the picker's result extras go straight into the
            // publish task.
            PublishDynamicTextTask publishDynamicTextTask = new PublishDynamicTextTask(QQInfoActivity.this, map);
            publishDynamicTextTask.execute();
        } else if (resultCode == DynamicAddSelectImageActivity.RESULT_CODE_ADD_IMAGE) {
            // 已选图片，编辑动态
            ArrayList<String> images = intent.getStringArrayListExtra("images");
            // The picked images are forwarded to the dynamic editor with the group id and title,
            // so the post stays bound to this group.
            Intent intent1 = new Intent(QQInfoActivity.this, DynamicAddActivity.class);
            intent1.putExtra("images", images);
            intent1.putExtra("socialId", socialId);
            intent1.putExtra("socialTitle", data.get("socialTitle"));
            startActivityForResult(intent1, 100);
        } else if (resultCode == ProductAddSelectImageActivity.RESULT_CODE_ADD_IMAGE) {
            // 已选图片，编辑好物
            ArrayList<String> images = intent.getStringArrayListExtra("images");
            // Same hand-off as the image branch above, but into the product editor.
            Intent intent1 = new Intent(QQInfoActivity.this, ProductAddActivity.class);
            intent1.putExtra("images", images);
            intent1.putExtra("socialId", socialId);
            intent1.putExtra("socialTitle", data.get("socialTitle"));
            startActivityForResult(intent1, 100);
        } else if (resultCode == DynamicAddSelectImageActivity.RESULT_CODE_ADD_VIDEO) {
            // 已选视频，编辑动态
            Intent intent1 = new Intent(QQInfoActivity.this, DynamicAddActivity.class);
            // The five video fields are copied one by one from the picker's result, then the group
            // id and title are added.
            intent1.putExtra("videoPath", intent.getStringExtra("videoPath"));
            intent1.putExtra("cover", intent.getStringExtra("cover"));
            intent1.putExtra("width", intent.getStringExtra("width"));
            intent1.putExtra("height", intent.getStringExtra("height"));
            intent1.putExtra("duration", intent.getStringExtra("duration"));
            intent1.putExtra("socialId", socialId);
            intent1.putExtra("socialTitle", data.get("socialTitle"));
            startActivityForResult(intent1, 100);
        } else if (resultCode == ProductAddSelectImageActivity.RESULT_CODE_ADD_VIDEO) {
            // 已选视频，编辑好物
            Intent intent1 = new Intent(QQInfoActivity.this, ProductAddActivity.class);
            // Mirrors the dynamic video hand-off, but opens the product editor.
            intent1.putExtra("videoPath", intent.getStringExtra("videoPath"));
            intent1.putExtra("cover", intent.getStringExtra("cover"));
            intent1.putExtra("width", intent.getStringExtra("width"));
            intent1.putExtra("height", intent.getStringExtra("height"));
            intent1.putExtra("duration", intent.getStringExtra("duration"));
            intent1.putExtra("socialId", socialId);
            intent1.putExtra("socialTitle", data.get("socialTitle"));
            startActivityForResult(intent1, 100);
        } else if (resultCode == DynamicAddActivity.RESULT_CODE_ADD_IMAGE) {
            // 发布图片动态
            ArrayList<String> images = intent.getStringArrayListExtra("images");
            // The editor's extras become the post fields; the image paths travel separately.
            Map<String, String> map = getIntentData(intent);
            new PublishDynamicImageTask(QQInfoActivity.this, map, images).execute();
        } else if (resultCode == DynamicAddActivity.RESULT_CODE_ADD_VIDEO) {
            // 发布视频动态
            String cover = intent.getStringExtra("picture");
            // The cover and video path are read out and then removed from the map, so they reach
            // the task as separate arguments and not as post fields.
            String videoPath = intent.getStringExtra("video");
            Map<String, String> map = getIntentData(intent);
            map.remove("picture");
            map.remove("video");
            new PublishDynamicVideoTask(QQInfoActivity.this, map, videoPath, cover).execute();
        } else if (resultCode == ProductAddActivity.RESULT_CODE_ADD_IMAGE) {
            // 发布图片好物
            ArrayList<String> images = intent.getStringArrayListExtra("images");
            Map<String, String> map = getIntentData(intent);
            new PublishProductImageTask(QQInfoActivity.this, map, images).execute();
        } else if (resultCode == ProductAddActivity.RESULT_CODE_ADD_VIDEO) {
            // 发布视频好物
            Map<String, String> map = getIntentData(intent);
            // Unlike the dynamic video branch, the whole extras map is passed unchanged, and the
            // task reads everything it needs from it.
            new PublishProductVideoTask(QQInfoActivity.this, map).execute();
        }
    }
}
