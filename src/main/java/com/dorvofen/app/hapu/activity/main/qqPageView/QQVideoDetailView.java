/*
 * Shows a social group's detail page: a placeholder layout is added at construction and swapped
 * for the full layout in onCreate. setData must be called before onCreate, which reads "socialId"
 * from the map. setItemView must also be called before the details reply arrives. onCreate builds
 * three pages in a pager tied to a tab bar, then requests the group details and the member list
 * over HTTP; the details reply replaces data, goes to the player view and fills the header. The
 * data map holds the join state: join and quit callbacks change its "hasJoin" entry, and
 * refreshJoin redraws the two join buttons from it, while the app bar offset drives the title bar
 * fade and the status bar style.
 */
package com.dorvofen.app.hapu.activity.main.qqPageView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.dorvofen.app.hapu.activity.qq.QQDetailActivity;
import com.dorvofen.app.hapu.activity.qq.QQInfoShareActivity;
import com.dorvofen.app.hapu.activity.qq.QQUserListActivity;
import com.dorvofen.app.hapu.activity.qq.info.DefaultListView;
import com.dorvofen.app.hapu.activity.qq.info.QQInfoProductView;
import com.dorvofen.app.hapu.activity.qq.mater.QQMasterDetailActivity;
import com.dorvofen.app.hapu.activity.user.UserPageActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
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
 * Registered as the app bar's offset listener in onCreate, so onOffsetChanged runs on every
 * collapse or expand scroll.
 */
public class QQVideoDetailView extends BaseView implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Placeholder layout shown from construction until onCreate removes it.
     */
    View preView;
    /**
     * Starts as the map passed to setData and is replaced by the details reply; the join callbacks
     * write "hasJoin" into whichever map is current.
     */
    Map<String, String> data;
    String socialId;
    CustViewPager viewPager;
    TabLayout mTabHome;
    /**
     * Page order here defines tab positions 0 to 2, and toShare expects position 0 to be a
     * DefaultListView.
     */
    List<BaseView> viewList = new ArrayList<>();
    /**
     * loaderHead uses the user head placeholder for the group icon and header avatars; loader uses
     * the default image placeholder for member list items.
     */
    AsyncLoader loader, loaderHead;
    SmartRefreshLayout mRefreshLayout;
    RelativeLayout contentTitle;
    Toolbar toolBar;
    ImageView bgMine;
    QQAliPlayerView itemView;
    BaseActivity baseActivity;
    LayoutInflater inflater;
    /**
     * First entry of the "socialUser" JSON list from the details reply; it stays null until that
     * list is non-empty, and toQQDetail, toUserList and joinQQ branch on it.
     */
    Map<String, String> socialUser;
    /**
     * Join tip dialog; it is kept so the tip's button can dismiss it, and is cleared afterwards.
     */
    Dialog dialog;

    /**
     * The context is cast to BaseActivity, so building this view from any other kind of context
     * throws ClassCastException.
     */
    public QQVideoDetailView(Context context) {
        super(context);

        baseActivity = (BaseActivity) context;

        inflater = LayoutInflater.from(getContext());

        setBackgroundColor(getResources().getColor(R.color.white));
        preView = inflater.inflate(R.layout.qq_pre_info, null);
        addView(preView);

    }

    /**
     * Keeps the caller's map itself, not a copy, and returns this so calls can be chained before
     * onCreate.
     */
    public QQVideoDetailView setData(Map<String, String> d) {

        data = d;
        return this;
    }

    public QQVideoDetailView setItemView(QQAliPlayerView itemView) {
        this.itemView = itemView;
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Read once from the initial map; replacing data with the details reply later does not
        // change socialId.
        socialId = data.get("socialId");

        removeView(preView);
        inflater.inflate(R.layout.qq_info, this);

        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(getContext(), R.drawable.user_head_normal, true);
        bgMine = findViewById(R.id.bgMine);
        toolBar = findViewById(R.id.toolBar);
        contentTitle = findViewById(R.id.contentTitle);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh is passed to whichever page the pager shows; any exception from that
        // page's refresh is dropped.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                try {
                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                } catch (Exception ex) {

                }
            }
        });
        AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        viewPager = findViewById(R.id.viewPager);


        // The three pages share socialId; the first two differ only by list endpoint and the value
        // passed to setSleepMills.
        viewList.add(new DefaultListView(getContext()).setUrl("social/queryNewPublishList.html").setSocialId(socialId).setSleepMills(0));
        viewList.add(new DefaultListView(getContext()).setUrl("social/queryHotPublishList.html").setSocialId(socialId).setSleepMills(1));
        viewList.add(new QQInfoProductView(getContext()).setSocialId(socialId));

        // The listener reads mTabHome, which is assigned just below. Selecting a page selects its
        // tab, and the tab listener then sets the pager's current item, so pager and tabs stay in
        // step.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHome.getTabAt(position).select();
            }
        });

        mTabHome = findViewById(R.id.tab_home);
        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Tab custom views come from refreshTab; the selected tab shows its bottom line
                // with 19sp bold dark text, and unselected tabs go back to 15sp normal text with
                // the line hidden.
                viewPager.setCurrentItem(tab.getPosition());
                View v = tab.getCustomView();
                View line = v.findViewById(R.id.lineBottom);
                TextView tv_title = v.findViewById(R.id.tv_title);
                line.setVisibility(View.VISIBLE);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv_title.setTextColor(getResources().getColor(R.color.black_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                View line = v.findViewById(R.id.lineBottom);
                TextView tv_title = v.findViewById(R.id.tv_title);

                line.setVisibility(View.INVISIBLE);
                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv_title.setTextColor(getResources().getColor(R.color.font_black_24));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });

        // Tabs are added later on the UI thread, so they can appear after onCreate returns.
        refreshTab();


        Map<String, String> params = new HashMap<>();
        params.put("socialId", socialId);
        // The details reply replaces data with the server map, hands it to the player view, then
        // fills the header; on failure only the server message is shown.
        HttpUtil.doPost("social/getSocialDetails.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data = result.getMapList();

                    itemView.setSocial(data);
                    initView();

                } else showToast(result.getMessage());


            }
        });
        // Runs in parallel with the details request and does not depend on its reply.
        loadUserList();
        findViewById(R.id.btnDetail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toQQDetail(v);
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toShare(v);
            }
        });
        // contentJoinYes is the button shown while joined, so clicking it quits; contentJoinNo is
        // shown while not joined and joins.
        findViewById(R.id.contentJoinYes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitJoinQQ(v);
            }
        });
        findViewById(R.id.contentJoinNo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                joinQQ(v);
            }
        });
        findViewById(R.id.contentNotice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSysNotice(v);
            }
        });
        findViewById(R.id.contentUserTop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toUserList(v);
            }
        });
        findViewById(R.id.imgChange).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeView(v);
            }
        });

    }

    /**
     * Fills the header from the details map; each count text gets a fixed suffix after the server
     * number.
     */
    private void initView() {
        setTextView(R.id.txtSocialName, data.get("socialTitle"));
        setTextView(R.id.txtSocialNotice, data.get("socialNotice"));
        setTextView(R.id.txtUserCount, data.get("totalUser") + "人加入");
        setTextView(R.id.txtContentCount, data.get("totalPublish") + "篇内容");
        ImageView imgQQHead = findViewById(R.id.imgQQHead);
        ImageView imgHead2 = findViewById(R.id.imgHead2);
        loaderHead.displayImage(data.get("socialIco"), imgQQHead);
        loaderHead.displayImage(data.get("socialIco"), imgHead2);


        // Both the owner lookup and the avatar strip need a non-empty list; with an empty or
        // unparsable list, socialUser stays null and the avatar slots are left as laid out.
        List<Map<String, String>> list = ToolUtil.jsonToList(data.get("socialUser"));
        if (list != null && list.size() > 0) {
            socialUser = list.get(0);

            LinearLayout layout = findViewById(R.id.contentUserImageList);
            // Each fixed image slot in the layout takes the user at the same index. For example,
            // five slots and three users means slots 0 to 2 show avatars and slots 3 and 4 are set
            // to GONE.
            for (int i = 0; i < layout.getChildCount(); i++) {
                Map<String, String> item = null;
                // An index past the end of the list throws, which is caught so that item stays
                // null and the slot gets hidden.
                try {
                    item = list.get(i);
                } catch (Exception ex) {

                }

                if (item != null) {
                    ImageView view = (ImageView) layout.getChildAt(i);

                    loaderHead.displayImage(item.get("userImg"), view);
                } else layout.getChildAt(i).setVisibility(GONE);
            }

        }
        // Join buttons are drawn only after the details arrive, because hasJoin comes from that
        // reply.
        refreshJoin();
    }

    /**
     * Clears the member strip first so a repeat call does not duplicate rows. It then requests
     * page 1 with PAGE_LIMIT_SHORT rows and appends one item per user plus a trailing "more" item.
     */
    private void loadUserList() {
        LinearLayout contentUserList = findViewById(R.id.contentUserList);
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
                        Map<String, String> info = dataList.get(i);


                        View v = LayoutInflater.from(getContext()).inflate(R.layout.qq_info_head_view_user_item, null);

                        ImageView img = v.findViewById(R.id.imgHead);
                        loader.displayImage(info.get("userImg"), img);

                        setTextView(R.id.txtNickName, info.get("userName"), v);
                        // The tip shows only when isMaster is exactly "1"; INVISIBLE rather than
                        // GONE keeps each item the same size.
                        if (info.get("isMaster") != null && info.get("isMaster").equals("1"))
                            v.findViewById(R.id.txtUserTip).setVisibility(VISIBLE);
                        else v.findViewById(R.id.txtUserTip).setVisibility(INVISIBLE);
                        v.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each item's listener captures its own info map, so a click opens
                                // that user's page.
                                UserPageActivity.start(getContext(), info.get("userNo"));
                            }
                        });
                        contentUserList.addView(v);
                    }
                    // The "more" item is added after all user items, even when the list is empty,
                    // and opens the full member list like contentUserTop.
                    View vMore = LayoutInflater.from(getContext()).inflate(R.layout.qq_info_head_view_user_item_more, null);
                    vMore.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toUserList(v);
                        }
                    });
                    contentUserList.addView(vMore);

                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Hides both buttons and then shows exactly one: joined only when hasJoin is exactly "1",
     * while a missing or any other value counts as not joined.
     */
    private void refreshJoin() {
        findViewById(R.id.contentJoinNo).setVisibility(GONE);
        findViewById(R.id.contentJoinYes).setVisibility(GONE);

        if (data.get("hasJoin") != null && data.get("hasJoin").equals("1")) {
            findViewById(R.id.contentJoinYes).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.contentJoinNo).setVisibility(VISIBLE);
        }
    }

    /**
     * Opens QQMasterDetailActivity when the current user's id equals socialUser's userNo, and
     * QQDetailActivity otherwise, including when socialUser is null; both get the current data map
     * through putIntent.
     */
    public void toQQDetail(View v) {

        if (socialUser != null && getCurrentUserId().equals(socialUser.get("userNo"))) {
            Intent intent = new Intent(getContext(), QQMasterDetailActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        } else {
            Intent intent = new Intent(getContext(), QQDetailActivity.class);
            startActivity(baseActivity.putIntent(intent, data));
        }

    }

    /**
     * Adds the items page 0 has loaded so far, serialised to JSON, next to the group data; the
     * cast fails if page 0 is not a DefaultListView.
     */
    public void toShare(View v) {
        Intent intent = baseActivity.putIntent(new Intent(getContext(), QQInfoShareActivity.class), data);
        intent.putExtra("dataList", ToolUtil.listToJson(((DefaultListView) viewList.get(0)).dataList));
        startActivity(intent);
    }

    /**
     * Shows the notice in a bottom view built from the activity's inflater; the close button hides
     * it through hidePop.
     */
    public void showSysNotice(View v) {
        View view = baseActivity.getLayoutInflater().inflate(R.layout.qq_info_sys_notice, null);

        setTextView(R.id.txtSocialNotice, data.get("socialNotice"), view);
        view.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                baseActivity.hidePop();
            }
        });
        baseActivity.showBottomView(view);
    }

    /**
     * socialId is always sent; socialUser's entries are added only once the details reply has set
     * it.
     */
    public void toUserList(View view) {
        Intent intent = new Intent(getContext(), QQUserListActivity.class);
        intent.putExtra("socialId", socialId);

        if (socialUser != null) intent = baseActivity.putIntent(intent, socialUser);

        startActivity(intent);
    }

    /**
     * On success only the local hasJoin flag and buttons change; the header counts are not
     * reloaded.
     */
    public void exitJoinQQ(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("socialId", socialId);
        HttpUtil.doPost("social/quitSocial.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {

                    data.put("hasJoin", "0");
                    showToast("已退出圈圈");
                    refreshJoin();

                } else showToast(result.getMessage());


            }
        });
    }

    /**
     * After a successful join, the follow tip is offered only if socialUser is known.
     */
    public void joinQQ(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("socialId", socialId);
        HttpUtil.doPost("social/joinSocial.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {

                    data.put("hasJoin", "1");
                    refreshJoin();
                    if (socialUser != null) showJoinTip();

                } else showToast(result.getMessage());


            }
        });

    }

    /**
     * The follow request is sent only when the box is ticked. The dialog is dismissed on OK either
     * way, without waiting for the follow reply.
     */
    private void showJoinTip() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.qq_info_join_qq_tip_view, null);
        setTextView(R.id.txtTip, "同时关注圈主“" + socialUser.get("userName") + "”", view);
        final CustCheckBox checkbox = (CustCheckBox) view.findViewById(R.id.checkbox);
        view.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox.isChecked()) {

                    Map<String, String> params = new HashMap<>();
                    params.put("followUserNo", socialUser.get("userNo"));
                    HttpUtil.doPost("userFollow/addFollow.html", params, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult result) {
                            if (result.isSuccess()) {
                                showToast("已关注圈主");
                            } else showToast(result.getMessage());
                        }
                    });
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        // Stored before the button can be pressed, so the click handler finds the dialog to
        // dismiss.
        dialog = baseActivity.showDialog(view);
        try {
            // Makes the content view's grandparent transparent so only the tip's own background
            // shows; any failure in this lookup is ignored.
            View dv = (View) view.getParent().getParent();
            dv.setBackgroundColor(getResources().getColor(R.color.transparent));
        } catch (Exception ex) {
        }
    }

    /**
     * The image's tag must already be set and holds the current mode: "listView" switches to
     * recycler mode, and any other value switches back. Only DefaultListView pages change; the
     * product page is skipped.
     */
    public void changeView(View view) {
        ImageView imgView = (ImageView) view;

        if (imgView.getTag().toString().equals("listView")) {
            imgView.setTag("recycleView");


            for (int i = 0; i < viewList.size(); i++) {
                if (viewList.get(i) instanceof DefaultListView)
                    ((DefaultListView) viewList.get(i)).changeToRecycleView();
            }
        } else {
            imgView.setTag("listView");

            for (int i = 0; i < viewList.size(); i++) {
                if (viewList.get(i) instanceof DefaultListView)
                    ((DefaultListView) viewList.get(i)).changeToListView();

            }
        }
    }

    /**
     * Clears the tabs, then builds three tab views with fixed titles on a worker thread and adds
     * them in order on the UI thread. Adding the first tab to an empty TabLayout selects it, which
     * runs onTabSelected and applies the selected style.
     */
    private void refreshTab() {
        final String[] indexArr = new String[]{"最新", "最热", "好物"};
        mTabHome.removeAllTabs();
        final List<TabLayout.Tab> tabList = new ArrayList<>();
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < indexArr.length; i++) {
                    TabLayout.Tab tab = mTabHome.newTab();
                    View v = inflater.inflate(R.layout.app_default_view_tab_item, null);
                    TextView tv_title = v.findViewById(R.id.tv_title);
                    tv_title.setText(indexArr[i]);
                    tab.setCustomView(v);
                    tabList.add(tab);
                }

                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < tabList.size(); i++) {
                            mTabHome.addTab(tabList.get(i));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * appBarLayout 的监听事件
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // i is 0 when the bar is fully expanded and falls to minus the total scroll range when it
        // is collapsed.
        int mScrollRange = appBarLayout.getTotalScrollRange();
        // Moving the background by the offset keeps it fixed on screen while the bar scrolls.
        bgMine.setTranslationY(i);

        // Alpha is |i| divided by the range. For example, with a range of 400, i = -200 gives 0.5,
        // i = 0 gives 0, which hides the title, and i = -400 gives 1, which turns on the light
        // status bar.
        float mAlpha = Math.abs((1.0f / mScrollRange) * i);
        Log.e("mAlpha", "" + mAlpha);
        contentTitle.setAlpha(mAlpha);

        if (mAlpha <= 0.00f) {
            contentTitle.setVisibility(GONE);
        } else contentTitle.setVisibility(VISIBLE);

        if (mAlpha >= 1.0f)
            StatusBarCompat.changeToLightStatusBar(baseActivity);
        else StatusBarCompat.cancelLightStatusBar(baseActivity);
    }

}
