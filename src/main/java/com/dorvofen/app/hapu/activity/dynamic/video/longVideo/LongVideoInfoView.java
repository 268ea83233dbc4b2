/*
 * Shows a long-video info panel whose more button opens a bottom sheet for browsing episode
 * ranges. Each click inflates a new sheet, puts four LongVideoInfoPopView pages in a
 * CustViewPager, adds four matching tabs, and hands the sheet to the hosting BaseActivity. The
 * pager and the tabs drive each other: a page change selects its tab, and a tab selection moves
 * the pager and restyles the tab. The close button dismisses the sheet through the same activity.
 */
package com.dorvofen.app.hapu.activity.dynamic.video.longVideo;

import android.content.Context;
import android.graphics.Typeface;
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

// 长视频信息
public class LongVideoInfoView extends BaseView {
    public LongVideoInfoView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    BaseActivity baseActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_video_long_video_info_view, this);

        findViewById(R.id.btnMore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is inflated with no parent, and every click builds a fresh sheet with
                // new pages and tabs, so no selection carries over between openings.
                View view2 = baseActivity.getLayoutInflater().inflate(R.layout.dynamic_video_long_video_more_view, null);
                view2.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseActivity.hidePop();
                    }
                });

                TabLayout tabHome = view2.findViewById(R.id.tab_home);
                CustViewPager viewPager = view2.findViewById(R.id.viewPager);

                // The page count must match the four tabs built below, because onPageSelected
                // looks up the tab at the same position and getTabAt returns null past the end.
                List<BaseView> views = new ArrayList<>();
                views.add(new LongVideoInfoPopView(getContext()));
                views.add(new LongVideoInfoPopView(getContext()));
                views.add(new LongVideoInfoPopView(getContext()));
                views.add(new LongVideoInfoPopView(getContext()));
                viewPager.init(views, new CustViewPager.OnPageListener() {
                    @Override
                    public void onPageSelected(int position) {
                        tabHome.getTabAt(position).select();
                    }
                });
                // The listener is registered before any tab is added. TabLayout selects the first
                // tab it is given, so this listener styles tab 0 and moves the pager to page 0
                // while the sheet is built.
                tabHome.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());
                        TextView txt;
                        View view1 = tab.getCustomView();
                        // The tab's custom view, set in the loop below, must contain tv_title and
                        // lineBottom; a tab without a custom view would leave view1 null.
                        txt = view1.findViewById(R.id.tv_title);
                        view1.findViewById(R.id.lineBottom).setVisibility(View.VISIBLE);
                        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
                        txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        txt.setTextColor(getResources().getColor(R.color.black_text));
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        View view1 = tab.getCustomView();
                        TextView txt = view1.findViewById(R.id.tv_title);
                        view1.findViewById(R.id.lineBottom).setVisibility(View.INVISIBLE);
                        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                        txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        txt.setTextColor(getResources().getColor(R.color.font_black_24));
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                String[] titles = {"1-50", "51-100", "101-150", "151-200"};
                // Clears any tabs declared in the layout, so tab indices 0 to 3 line up with pages
                // 0 to 3 and with the titles array.
                tabHome.removeAllTabs();
                // The bound is fixed at 4, matching titles.length; each tab gets its own inflated
                // custom view carrying its range label.
                for (int i = 0; i < 4; i++) {
                    TabLayout.Tab tab = tabHome.newTab();
                    View view1 = LayoutInflater.from(getContext()).inflate(R.layout.app_default_view_tab_item, null);
                    TextView txt = view1.findViewById(R.id.tv_title);
                    txt.setText(titles[i]);
                    tab.setCustomView(view1);
                    tabHome.addTab(tab);
                }

                baseActivity.showBottomView(view2);
            }
        });
    }
}
