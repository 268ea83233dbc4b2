/*
 * Shows the current user's nickname as the title and three paged lists of follows, fans and
 * friends, driven by a tab strip. The pager and the tabs each move the other: a page change
 * selects the matching tab, and a tab selection sets the pager item and restyles that tab's custom
 * view. Tabs are built after the tab listener is attached, so the first tab's automatic selection
 * gets the selected style. The "index" extra chooses the start page.
 */
package com.dorvofen.app.hapu.activity.user;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.msg.MoreFriendListActivity;
import com.dorvofen.app.hapu.activity.user.view.MyFriendView;
import com.dorvofen.app.hapu.activity.user.view.UserFansView;
import com.dorvofen.app.hapu.activity.user.view.UserFollowView;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户关注粉丝列表
 **/
public class UserFollowFansListActivity extends BaseActivity {

    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_follow_fans);

        userInfo = getCurrentUserInfo();
        setTextView(R.id.txtTitle, userInfo.getNickName());

        final TabLayout mTabHome =  findViewById(R.id.tab_home);
        final CustViewPager viewPager =  findViewById(R.id.viewPager);

        // Page order must match the tab titles below (0 follows, 1 fans, 2 friends), since both
        // sides link only by position.
        List<BaseView> list = new ArrayList<>();
        list.add(new UserFollowView(this));
        list.add(new UserFansView(this));
        list.add(new MyFriendView(this));

        viewPager.init(list, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                // position runs from 0 to 2 here, so getTabAt finds a tab once the three tabs
                // exist.
                mTabHome.getTabAt(position).select();
            }
        });

        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                // Every tab carries a custom view with tv_title and lineBottom, and this lookup
                // depends on it.
                View customView = tab.getCustomView();
                TextView textView = (TextView) customView.findViewById(R.id.tv_title);
                customView.findViewById(R.id.lineBottom).setVisibility(View.VISIBLE);
                // The selected style is 16sp bold in the darker color with the underline shown.
                // onTabUnselected restores the 14sp normal style that tabs are created with.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setTextColor(getResources().getColor(R.color.black_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView textView = (TextView) customView.findViewById(R.id.tv_title);
                customView.findViewById(R.id.lineBottom).setVisibility(View.INVISIBLE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setTextColor(getResources().getColor(R.color.font_black_24));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        String[] temp = {"关注", "粉丝", "好友"};

        // Clears any tabs already present, so exactly the three built here exist.
        mTabHome.removeAllTabs();
        //创建tab选项卡
        for (int i = 0; i < temp.length; i++) {
            TabLayout.Tab tab = mTabHome.newTab();
            View view = LayoutInflater.from(this).inflate(R.layout.app_default_view_tab_item, null);

            TextView textView = (TextView) view.findViewById(R.id.tv_title);

            textView.setText(temp[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextColor(getResources().getColor(R.color.font_black_24));

            // The custom view is set before addTab because adding the first tab to an empty
            // TabLayout selects it, which runs onTabSelected and reads the custom view.
            tab.setCustomView(view);
            mTabHome.addTab(tab);
        }

        // Without an "index" extra this opens page 0 (follows). A value of 1 opens fans, and 2
        // opens friends.
        viewPager.setCurrentItem(getIntent().getIntExtra("index",0));
    }

    public void toMoreFriend(View view) {
        startActivity(new Intent(this, MoreFriendListActivity.class));
    }
}
