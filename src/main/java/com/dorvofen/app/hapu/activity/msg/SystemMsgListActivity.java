/*
 * Shows system messages in five swipeable pages, each an AllMsgView with its own kind ("0", "4",
 * "5", "6", "7"), under a tab strip with one custom tab per page. A page swipe selects the tab at
 * the same position. Selecting a tab moves the pager and styles that tab as active, while the tab
 * being left goes back to normal style. Page order in lp, label order and tab order must match,
 * because both directions map by position.
 */
package com.dorvofen.app.hapu.activity.msg;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.msg.systemMsg.AllMsgView;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表
 */
public class SystemMsgListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.msg_system_msg_list);
        final TabLayout mTabHome = (TabLayout)findViewById(R.id.tab_home);

        final CustViewPager viewPager = (CustViewPager)findViewById(R.id.viewPager);
        List<BaseView> lp = new ArrayList<BaseView>();
        // Each page is set apart only by the kind string passed to setKind.
        BaseView all = new AllMsgView(this).setKind("0");
        lp.add(all);
        BaseView al1 = new AllMsgView(this).setKind("4");
        lp.add(al1);
        BaseView al2 = new AllMsgView(this).setKind("5");
        lp.add(al2);
        BaseView al3 = new AllMsgView(this).setKind("6");
        lp.add(al3);
        BaseView al4 = new AllMsgView(this).setKind("7");
        lp.add(al4);

        //初始化ViewPager
        viewPager.init(lp, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                //将ViewPager切换页面时, 对应切换tab页签
                TabLayout.Tab select = mTabHome.getTabAt(position);
                // Selecting the tab runs the tab listener below, which also calls setCurrentItem
                // for the page already showing.
                select.select();
            }
        });

        // The listener is registered before any tab exists, so when addTab auto-selects the first
        // tab added, it receives the active style too.
        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // Styling depends on the custom view set in the loop below; tabs added without one
                // would have no custom view to look up here.
                View customView = tab.getCustomView();
                TextView tabText = customView.findViewById(R.id.tv_title);
                View lineBttom = customView.findViewById(R.id.lineBottom);
                lineBttom.setVisibility(View.VISIBLE);
                tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                tabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tabText.setTextColor(getResources().getColor(R.color.black_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView tabText = customView.findViewById(R.id.tv_title);
                View lineBttom = customView.findViewById(R.id.lineBottom);
                lineBttom.setVisibility(View.INVISIBLE);
                tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tabText.setTextColor(getResources().getColor(R.color.font_black_24));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //初始化页签标题
        String[] labels = new String[]{"全部", "动态通知", "圈圈通知", "交易通知", "其他通知"};
        // Tabs are cleared first, so the loop adds exactly five tabs, with labels matching lp by
        // index.
        mTabHome.removeAllTabs();
        for (int i = 0; i < 5; i++) {
            TabLayout.Tab tab = mTabHome.newTab();
            View containTab = LayoutInflater.from(this).inflate(R.layout.app_default_view_tab_item, null);
            TextView tabText = containTab.findViewById(R.id.tv_title);
            tabText.setText(labels[i]);
            // The custom view is attached before addTab so it already exists when the select
            // listener fires for the first tab.
            tab.setCustomView(containTab);
            mTabHome.addTab(tab);
        }
    }
}
