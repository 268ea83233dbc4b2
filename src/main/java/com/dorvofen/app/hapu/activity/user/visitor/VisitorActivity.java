/*
 * Hosts two swipeable pages under a tab strip. VisitorToMineView shows the whoSawMe list and
 * VisitorMineToView the whoIHaveSeen list. onCreate fills viewList, hands it to the CustViewPager,
 * then binds the tab layout to that pager with the titles. titles and viewList must therefore stay
 * in the same order.
 */
package com.dorvofen.app.hapu.activity.user.visitor;

import android.graphics.Color;
import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.user.visitor.view.VisitorMineToView;
import com.dorvofen.app.hapu.activity.user.visitor.view.VisitorToMineView;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.widget.CustTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 访客
 */
public class VisitorActivity extends BaseActivity {

    CustTabLayout tabLayout;
    CustViewPager viewPager;

    String[] titles = new String[]{"谁看过我", "我看过谁"};
    List<BaseView> viewList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_visitor);

        tabLayout = (CustTabLayout) findViewById(R.id.tabLayout);

        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        // Every normal-state entry is the same color, and the selected-text and indicator arrays
        // share another, so the tabs differ only by title.
        int[] tabColorNormal = new int[]{Color.parseColor("#555555"), Color.parseColor("#555555"), Color.parseColor("#555555"),
                Color.parseColor("#555555"), Color.parseColor("#555555")};
        int[] tabColorSelected = new int[]{Color.parseColor("#0078FF"), Color.parseColor("#0078FF"), Color.parseColor("#0078FF"),
                Color.parseColor("#0078FF"), Color.parseColor("#0078FF")};
        int[] tabIndicatorColor = new int[]{Color.parseColor("#0078FF"), Color.parseColor("#0078FF"), Color.parseColor("#0078FF"),
                Color.parseColor("#0078FF"), Color.parseColor("#0078FF")};

        tabLayout.setColorNormals(tabColorNormal);
        tabLayout.setColorSelecteds(tabColorSelected);
        tabLayout.setColorIndicators(tabIndicatorColor);

        tabLayout.setSelectBold(true);
        tabLayout.setAdjustMode(true);


        viewList.add(new VisitorToMineView(this));//谁看过我
        viewList.add(new VisitorMineToView(this));//我看过谁

        // The page-selected callback does nothing; no state here changes when the user switches
        // pages.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int i) {

            }
        });

        // Runs after viewPager.init so the pager already holds both pages when tabs are bound;
        // titles[0] labels viewList index 0 and titles[1] index 1.
        tabLayout.init(viewPager, titles);

    }
}
