/*
 * Shows product categories as a tabbed pager, one HaoWuView page per category. onCreate inflates
 * the layout and asks ProductTypeCacheManager for the category list. When the list arrives, a
 * fixed first entry with id "0" is put in front of it and refreshTab builds the pages and tabs
 * from it. The "all" button opens ProductTypeSelectView, and the chosen type moves the pager to
 * the page whose kind equals that type's fatherId. setLocationInfo must be called before the list
 * arrives, because each page takes the location held at the moment it is built.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView.cityView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.product.view.ProductTypeSelectView;
import com.dorvofen.app.hapu.cache.ProductTypeCacheManager;
import com.dorvofen.app.hapu.model.sys.LocationInfo;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.widget.HomeTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CityYouHuoView extends BaseView {

    private CustViewPager viewPager;
    private HomeTabLayout tabLayout;
    /**
     * Handed to every HaoWuView in refreshTab; null there if setLocationInfo has not been called
     * yet.
     */
    LocationInfo locationInfo;
    private List<BaseView> viewList = new ArrayList<>();
    /**
     * Entry i of this list backs both page i and tab i, so the fixed "0" entry makes page 0 and
     * shifts every cached category up by one.
     */
    List<Map<String, String>> typeList = new ArrayList<>();
    /**
     * Last type picked in ProductTypeSelectView; only its "fatherId" is read.
     */
    Map<String, String> productType;
    BaseActivity baseActivity;

    public CityYouHuoView(Context context) {
        super(context);
        // The context must be a BaseActivity; any other context makes this cast throw.
        this.baseActivity = (BaseActivity) context;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public CityYouHuoView setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
        return this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_city_you_huo_view, this);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        ProductTypeCacheManager cacheManager = new ProductTypeCacheManager(baseActivity);
        cacheManager.getTypeList(new ProductTypeCacheManager.OnResultListener() {
            @Override
            public void onResult(List<Map<String, String>> list) {
                // Cleared first so that a repeated callback replaces the list rather than adding
                // to it.
                typeList.clear();
                typeList.add(ToolUtil.createMap(new String[]{"kindName", "id"}, new String[]{"推荐", "0"}));
                typeList.addAll(list);
                refreshTab();
            }
        });
        final View btnAll = findViewById(R.id.btnAll);
        btnAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductTypeSelectView productTypeSelectView = new ProductTypeSelectView(baseActivity, new ProductTypeSelectView.OnSelectListener() {
                    @Override
                    public void onSelect(Map<String, String> productType) {
                        CityYouHuoView.this.productType = productType;
                        // Linear search, stopping at the first page whose kind matches.
                        for (int i = 0; i < viewList.size(); i++) {
                            try {
                                HaoWuView view = (HaoWuView) viewList.get(i);
                                // A sub-type jumps to its parent's page: a pick with fatherId "5"
                                // selects the page built from the entry whose kind is "5".
                                if (CityYouHuoView.this.productType.get("fatherId").equals(view.getKind())) {
                                    viewPager.setCurrentItem(i);
                                    break;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                });
                productTypeSelectView.show();
            }
        });
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // The refresh is passed on to every page in order.
        for (int i = 0; i < viewList.size(); i++) {
            BaseView baseView = viewList.get(i);
            baseView.onRefresh();
        }
    }

    /**
     * Builds the pages and tabs from typeList; viewList is cleared first, so a second call
     * replaces the pages rather than adding a second set.
     */
    private void refreshTab() {
        viewList.clear();
        for (int i = 0; i < typeList.size(); i++) {
            Map<String, String> map = typeList.get(i);
            if (i == 0) {
                viewList.add(new HaoWuView(getContext()).setLocationInfo(locationInfo).setData(map));
            } else {
                viewList.add(new HaoWuView(getContext()).setLocationInfo(locationInfo).setData(map));
            }
        }
        viewPager.setPreCreate(false);
        viewPager.init(viewList);
        // Parallel arrays, all sized to typeList, so index i describes tab i.
        String[] items = new String[typeList.size()];
        int[] colorNormals = new int[typeList.size()];
        int[] colorSelecteds = new int[typeList.size()];
        int[] colorIndicators = new int[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            Map<String, String> map = typeList.get(i);
            items[i] = map.get("kindName");
            // Every tab uses the same normal color; only the selected and indicator colors are set
            // in the try block below.
            colorNormals[i] = getResources().getColor(R.color.gray_text);
            try {
                colorSelecteds[i] = Color.parseColor("#000000");
                colorIndicators[i] = Color.parseColor("#5D37FF");
            } catch (Exception e) {
                colorIndicators[i] = Color.parseColor("#5D37FF");
                colorSelecteds[i] = Color.parseColor("#000000");
            }
        }

        // Style settings are applied before init so that the tabs it builds can use them.
        tabLayout.setSelectBold(true);
        tabLayout.setAdjustMode(false);
        tabLayout.setColorNormals(colorNormals);
        tabLayout.setColorSelecteds(colorSelecteds);
        tabLayout.setColorIndicators(colorIndicators);
        tabLayout.init(viewPager, items);
    }
}
