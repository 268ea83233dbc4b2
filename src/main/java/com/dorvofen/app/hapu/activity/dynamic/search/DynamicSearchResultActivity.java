/*
 * Search results screen with three pages in a tab-driven pager, seeded with the searchTxt extra.
 * The search key on the keyboard hides the keyboard and refreshes the page currently showing.
 */
package com.dorvofen.app.hapu.activity.dynamic.search;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.search.view.SearchResultProductView;
import com.dorvofen.app.hapu.activity.dynamic.search.view.SearchResultQQView;
import com.dorvofen.app.hapu.activity.dynamic.search.view.SearchResultYongHuView;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.widget.CustTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：圈圈、用户、好物三页，都按搜索框里的词查询；在搜索框里点搜索就刷新当前页
 */
public class DynamicSearchResultActivity extends BaseActivity {
    /**
     * Public so the result views created with this activity can reach the search box.
     */
    public EditText txtSearch;
    CustTabLayout tabLayout;
    CustViewPager viewPager;
    /**
     * The order of the titles must match the order of views added to viewList: index 0 圈圈 is
     * SearchResultQQView, index 1 is the user view, and index 2 is the product view.
     */
    String[] titles = {"圈圈", "用户", "好物"};
    List<BaseView> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_search_result);
        txtSearch = findViewById(R.id.txtSearch);
        txtSearch.setText(getIntent().getStringExtra("searchTxt"));
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInput(txtSearch);
                    // Only the page at the pager's current index reloads; the other pages are not
                    // touched here.
                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                    return true;
                }
                return false;
            }
        });
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // One color per tab, three in all, in the same order as titles.
        int[] colorNormals = {Color.parseColor("#555555"), Color.parseColor("#555555"), Color.parseColor("#555555")};
        int[] colorSelecteds = {Color.parseColor("#242424"), Color.parseColor("#242424"), Color.parseColor("#242424")};
        tabLayout.setColorNormals(colorNormals);
        tabLayout.setColorSelecteds(colorSelecteds);
        tabLayout.setSelectBold(true);
        tabLayout.setAdjustMode(true);
        viewList.add(new SearchResultQQView(this));
        viewList.add(new SearchResultYongHuView(this));
        viewList.add(new SearchResultProductView(this));
        // The pager is filled with the views before tabLayout.init binds the tabs to it with the
        // titles.
        viewPager.init(viewList);
        tabLayout.init(viewPager, titles);
    }
}
