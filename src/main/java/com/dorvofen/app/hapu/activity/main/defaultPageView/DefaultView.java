/*
 * Builds a home page of theme tabs. It loads the user's chosen themes and the full theme list from
 * QQCacheManager, then turns each chosen theme into a page in a CustViewPager tied to a
 * HomeTabLayout. The all-themes button opens KindManagerView on copies of both lists. When the
 * returned themeId order differs, mineList is replaced, the new ids are posted to the server and
 * the tabs are rebuilt. refreshTab rebuilds pages and tabs from mineList, so mineList must be
 * filled before it runs.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.main.defaultPageView.kind.KindManagerView;
import com.dorvofen.app.hapu.cache.QQCacheManager;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.widget.HomeTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultView extends BaseView {
    private CustViewPager viewPager;
    private List<BaseView> viewList = new ArrayList<>();
    private HomeTabLayout tabLayout;
    /**
     * The user's chosen themes in tab order; each map is read for themeId, themeName and
     * themeColor.
     */
    List<Map<String, String>> mineList = new ArrayList<>();
    List<Map<String, String>> typeList = new ArrayList<>();

    BaseActivity baseActivity;

    public DefaultView(Context context) {
        super(context);
        this.baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_view, this);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        tabLayout = (HomeTabLayout) findViewById(R.id.tabLayout);

        findViewById(R.id.btnAll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both lists go through ToolUtil.copyList before KindManagerView gets them;
                // mineList itself changes only in onChange below, and the copies hold whatever the
                // cache callbacks have delivered by the time of the click.
                new KindManagerView(baseActivity, ToolUtil.copyList(mineList), ToolUtil.copyList(typeList)).show(tabLayout, new KindManagerView.OnChangeListener() {
                    @Override
                    public void onChange(List<Map<String, String>> list) {
                        // Same length and the same themeId at every position means nothing
                        // changed, so it returns without posting or rebuilding; a reorder or a
                        // swap of themes counts as a change.
                        if (list.size() == mineList.size()) {
                            boolean allSame = true;////检查是否完全一样
                            for (int i = 0; i < list.size(); i++) {
                                if (!list.get(i).get("themeId").equals(mineList.get(i).get("themeId"))) {
                                    allSame = false;
                                }
                            }
                            if (allSame) {
                                return;
                            }
                        }
                        mineList.clear();
                        mineList.addAll(list);

                        // Joins the ids with commas and drops the trailing one, e.g. themeIds 3
                        // and 7 give "3,7," then "3,7"; an empty list sends an empty string.
                        String ids = "";
                        if (mineList != null && mineList.size() > 0) {
                            for (int i = 0; i < mineList.size(); i++) {
                                ids += mineList.get(i).get("themeId") + ",";
                            }
                            ids = ids.substring(0, ids.length() - 1);
                        }

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("themeIds", ids);
                        // The reply is ignored and the tabs are rebuilt straight away, so the new
                        // order shows whatever the post returns.
                        HttpUtil.doPost("userInterests/modifyAll.html", map, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult actionResult) {
                            }
                        });
                        refreshTab(true);
                    }
                });
            }
        });


        new QQCacheManager(baseActivity).getDefaultQQTypeList(new QQCacheManager.OnResultListener() {
            @Override
            public void onResult(List<Map<String, String>> mapList) {
                for (int i = 0; i < mapList.size(); i++) {
                    // Entries whose themeId is "-1" are kept out of the choices offered in
                    // KindManagerView.
                    if (!mapList.get(i).get("themeId").equals("-1")) {
                        typeList.add(mapList.get(i));
                    }
                }
            }
        });

        new QQCacheManager(baseActivity).getMineTypeList(new QQCacheManager.OnResultListener() {
            @Override
            public void onResult(List<Map<String, String>> list) {
                mineList.clear();
                mineList.addAll(list);
                // false because this is the first build, so the pager is initialised rather than
                // refreshed.
                refreshTab(false);
            }
        });
    }

    /**
     * isKindChanged picks viewPager.refresh after the user edits the theme list and viewPager.init
     * for the first load; both get a newly built list of page views.
     */
    private void refreshTab(boolean isKindChanged) {
        viewList.clear();
        for (int i = 0; i < mineList.size(); i++) {
            Map<String, String> map = mineList.get(i);
            // The first theme gets DefaultTuiJianView and every later one DefaultNormalView.
            if (i == 0) {
                viewList.add(new DefaultTuiJianView(getContext()).setData(map));
            } else {
                viewList.add(new DefaultNormalView(getContext()).setData(map));
            }
        }
        viewPager.setPreCreate(false);
        if (isKindChanged) {
            viewPager.refresh(viewList);
        } else {
            viewPager.init(viewList);
        }


        // The four arrays are indexed like mineList, so tab i takes the title and colours of theme
        // i.
        String[] titles = new String[mineList.size()];
        int[] colorNormals = new int[mineList.size()];
        int[] colorSelecteds = new int[mineList.size()];
        int[] colorIndicators = new int[mineList.size()];
        for (int i = 0; i < mineList.size(); i++) {
            titles[i] = mineList.get(i).get("themeName");
            colorNormals[i] = getResources().getColor(R.color.gray_text);
            try {
                colorSelecteds[i] = Color.parseColor("#000000");
                // themeColor is a hex string without the "#", e.g. "FF6600" becomes "#FF6600". If
                // parsing fails, as with a missing value that yields "#null", the indicator keeps
                // the array default 0 and the selected colour stays black.
                colorIndicators[i] = Color.parseColor("#" + mineList.get(i).get("themeColor"));
            } catch (Exception e) {
                colorSelecteds[i] = Color.parseColor("#000000");
            }
        }
        tabLayout.setSelectBold(true);
        tabLayout.setAdjustMode(false);
        tabLayout.setColorNormals(colorNormals);
        tabLayout.setColorSelecteds(colorSelecteds);
        tabLayout.setColorIndicators(colorIndicators);
        tabLayout.init(viewPager, titles);
    }
}
