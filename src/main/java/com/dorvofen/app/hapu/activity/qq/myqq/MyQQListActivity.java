/*
 * Hosts the created-list and joined-list views as two pages of a CustViewPager and keeps them in
 * step with a TabLayout of custom tab views. A page change selects the tab at the same index.
 * Selecting a tab moves the pager and restyles both the newly selected and the previously selected
 * tab. The page to start on comes from the intent extra "index", defaulting to 0.
 */
package com.dorvofen.app.hapu.activity.qq.myqq;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的圈子
 */
public class MyQQListActivity extends BaseActivity {

    CustViewPager viewPager;
    /**
     * Page order here must match the tab title order below: index 0 is MyQQCreateView and index 1
     * is MyQQJoinView.
     */
    List<BaseView> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_qq_list);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);
        final TabLayout mTabHome = (TabLayout) findViewById(R.id.tab_home);
        viewList.add(new MyQQCreateView(this));
        viewList.add(new MyQQJoinView(this));
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int i) {
                // Relies on pager and tab indices being equal; getTabAt returns null if the tabs
                // were not yet added.
                mTabHome.getTabAt(i).select();
            }
        });

        mTabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager first, then styles the tab; a tab without a custom view would
                // fail at findViewById, but every tab added below sets one.
                viewPager.setCurrentItem(tab.getPosition());

                View view = tab.getCustomView();
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                View lineBottom = (View) view.findViewById(R.id.lineBottom);
                lineBottom.setVisibility(View.VISIBLE);
                // Selected tabs use 16sp bold black text with the underline visible;
                // onTabUnselected reverts to 14sp normal text with the underline hidden.
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvTitle.setTextColor(getResources().getColor(R.color.black_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                View lineBottom = (View) view.findViewById(R.id.lineBottom);
                lineBottom.setVisibility(View.INVISIBLE);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvTitle.setTextColor(getResources().getColor(R.color.font_black_24));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        String[] mTitleList = {"我创建的", "我加入的"};
        // Clears any tabs the layout may declare, so only the custom tabs built in this loop
        // exist.
        mTabHome.removeAllTabs();
        for (int i = 0; i < mTitleList.length; i++) {
            TabLayout.Tab tab = mTabHome.newTab();
            View view1 = LayoutInflater.from(this).inflate(R.layout.app_default_view_tab_item, null);
            TextView tvTitle1 = (TextView) view1.findViewById(R.id.tv_title);
            tvTitle1.setText(mTitleList[i]);
            tab.setCustomView(view1);
            // The listener is registered before this loop, so the automatic selection of the first
            // added tab already gets the selected style.
            mTabHome.addTab(tab);
        }
        // Out-of-range or missing values fall back to the viewPager's handling; with no extra the
        // first page is shown.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

}
