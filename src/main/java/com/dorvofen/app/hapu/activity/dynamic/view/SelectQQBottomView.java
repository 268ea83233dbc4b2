/*
 * Shows a two-pane bottom sheet for picking a circle. The left pane lists categories from
 * QQCacheManager, with a recommended entry and a joined entry added at the top. The right pane is
 * a LinearLayout filled with circle rows for the selected category. selectMap holds the chosen
 * category and currentPage its page. refreshRightView clears the pane on page 1 and then loads
 * either the user's joined circles (themeId "-1", with load-more off) or cached category pages
 * (with load-more on). The keyboard's search action posts the text and shows the results in a
 * separate ListView backed by searchList. Clearing the box returns to the category panes. Tapping
 * any circle row passes its map to the listener and closes the popup.
 */
package com.dorvofen.app.hapu.activity.dynamic.view;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.cache.QQCacheManager;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择全圈
 */
public class SelectQQBottomView {

    BaseActivity baseActivity;
    ListView listView;
    LinearLayout contentRightList;
    /**
     * The selected left-menu entry; its "themeId" decides which source refreshRightView and
     * load-more read.
     */
    Map<String, String> selectMap;
    /**
     * Collects every row loaded for the current selection; only its size is read, to choose
     * between the rows and the no-result view.
     */
    List<Map<String, String>> rightList = new ArrayList<>();
    /**
     * Replaced by each getMySocial response.
     */
    List<Map<String, String>> joinList = new ArrayList<>();
    SimpleAdapter adapter;
    EditText txtSearch;

    /**
     * Shared static entries. themeId "-2" (recommended) is the default selection, and "-1"
     * (joined) routes refreshRightView to loadMyJoinView.
     */
    static Map<String, String> tuijianMap = ToolUtil.createMap(new String[]{"themeId", "themeName"}
            , new String[]{"-2", "推荐圈圈"});
    static Map<String, String> joinMap = ToolUtil.createMap(new String[]{"themeId", "themeName"}
            , new String[]{"-1", "我加入的"});
    View view;
    /**
     * Reset to 1 on each menu tap and increased by load-more.
     */
    int currentPage = 1;
    SmartRefreshLayout refreshLayout;
    /**
     * Backs the ListView adapter; it holds only search results.
     */
    List<Map<String, String>> searchList = new ArrayList<>();
    OnSelectListener onSelectListener;

    public SelectQQBottomView(BaseActivity baseActivity, OnSelectListener onSelectListener) {
        this.baseActivity = baseActivity;
        this.onSelectListener = onSelectListener;
    }

    AsyncLoader loader;

    public void show() {
        // A new image loader on every show(); both the search adapter and initRightListView use
        // it.
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, true);
        view = baseActivity.getLayoutInflater().inflate(R.layout.dynamic_add_select_qq_view, null);
        listView = (ListView) view.findViewById(R.id.listView);
        // The from and to arrays are empty, so SimpleAdapter binds nothing and getView fills every
        // field itself.
        adapter = new SimpleAdapter(baseActivity, searchList, R.layout.dynamic_add_select_qq_view_right_item, new String[]{
        }, new int[]{

        }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemV = super.getView(position, convertView, parent);
                final Map<String, String> map = searchList.get(position);
                ImageView imgQQHead = (ImageView) itemV.findViewById(R.id.imgHead);
                loader.displayImage(map.get("socialIco"), imgQQHead);
                // A missing "totalUser" key shows as "null人加入" because of string concatenation.
                baseActivity.setTextView(R.id.txtUserCount, map.get("totalUser") + "人加入", itemV);
                baseActivity.setTextView(R.id.txtDynamicCount, map.get("totalPublish") + "篇内容", itemV);
                baseActivity.setTextView(R.id.txtDesc, map.get("socialTitle"), itemV);
                itemV.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectListener.onSelect(map);
                        baseActivity.hidePop();
                    }
                });
                return itemV;
            }
        };
        listView.setAdapter(adapter);

        txtSearch = (EditText) view.findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only empty text switches back to the category panes; typing alone never starts a
                // search.
                if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
                    view.findViewById(R.id.contentSearch).setVisibility(View.GONE);
                    view.findViewById(R.id.contentNormal).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //注意，这是一定要判断event != null。因为在某些输入法上会返回null。
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null)) {
                    // With an empty box, the toast is shown and false is returned, so the editor
                    // action is not consumed.
                    if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
                        baseActivity.showToast("请输入搜索内容");
                        return false;
                    }
                    baseActivity.hideInput(txtSearch);
                    //处理事件
                    search();
                    return true;
                }
                return false;
            }
        });


        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is increased before the request. If the page comes back empty,
                // currentPage stays increased and no-more-data is set.
                currentPage++;
                final RefreshLayout fRefreshLayout = refreshLayout;
                // Load-more is turned off for the joined entry, so this only pages cached
                // categories.
                new QQCacheManager(baseActivity).getQQListById(selectMap.get("themeId"), currentPage, new QQCacheManager.OnResultListener() {
                    @Override
                    public void onResult(List<Map<String, String>> list) {
                        if (list != null && list.size() > 0) {
                            fRefreshLayout.finishLoadMore();
                            // Rows are only added when the page has data.
                            rightList.addAll(list);
                            // Only the new page is inflated and appended; rightList keeps the
                            // running total.
                            initRightListView(list);
                        } else {
                            fRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                });
            }
        });

        final LinearLayout contentLeftMenu = (LinearLayout) view.findViewById(R.id.contentLeftMenu);
        contentRightList = (LinearLayout) view.findViewById(R.id.contentRightList);
        contentLeftMenu.removeAllViews();
        new QQCacheManager(baseActivity).getAllQQTypeList(new QQCacheManager.OnResultListener() {
            @Override
            public void onResult(List<Map<String, String>> list) {
                // contains compares maps by equality, so the fixed entries are inserted at index 0
                // and 1 only when no equal map is present. This changes the list passed in by the
                // cache manager.
                if (!list.contains(tuijianMap)) {
                    list.add(0, tuijianMap);
                }
                if (!list.contains(joinMap)) {
                    list.add(1, joinMap);
                }

                for (int i = 0; i < list.size(); i++) {
                    final Map<String, String> map = list.get(i);
                    final View item = baseActivity.getLayoutInflater().inflate(R.layout.dynamic_add_select_qq_view_left_item, null);
                    baseActivity.setTextView(R.id.txtDesc, map.get("themeName"), item);
                    // With no color the dot is hidden. Otherwise the value gets a "#" prefix, and
                    // Color.parseColor throws on a value that is not a valid color.
                    if (ToolUtil.stringIsNull(map.get("themeColor"))) {
                        item.findViewById(R.id.circle).setVisibility(View.GONE);
                    } else {
                        item.findViewById(R.id.circle).setBackgroundColor(Color.parseColor("#" + map.get("themeColor")));
                    }
                    item.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets every menu item to the gray background with its split hidden,
                            // then highlights the tapped item.
                            for (int j = 0; j < contentLeftMenu.getChildCount(); j++) {
                                contentLeftMenu.getChildAt(j).findViewById(R.id.content).setBackgroundColor(baseActivity.getResources().getColor(R.color.gray_bg));
                                contentLeftMenu.getChildAt(j).findViewById(R.id.split).setVisibility(View.INVISIBLE);
                            }
                            item.findViewById(R.id.content).setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
                            item.findViewById(R.id.split).setVisibility(View.VISIBLE);
                            selectMap = map;
                            // Page 1 makes refreshRightView clear the right pane before loading
                            // the new category.
                            currentPage = 1;
                            refreshRightView();
                        }
                    });
                    // Only the first entry starts highlighted; selectMap is preset to tuijianMap
                    // below, which is inserted at index 0 when absent.
                    if (i == 0) {
                        item.findViewById(R.id.content).setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
                        item.findViewById(R.id.split).setVisibility(View.VISIBLE);
                    }
                    contentLeftMenu.addView(item);
                }

            }
        });
        contentRightList.removeAllViews();
        // Loads recommended circles when the sheet opens. This can run before the menu callback
        // has filled the left pane.
        selectMap = tuijianMap;
        refreshRightView();

        baseActivity.showBottomView(view);
    }

    /**
     * 搜索
     */
    public void search() {
        view.findViewById(R.id.contentSearch).setVisibility(View.VISIBLE);
        view.findViewById(R.id.contentNormal).setVisibility(View.GONE);
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", "1");
        // A very large row count asks for all matching circles in one page.
        param.put("row", "1000000");
        param.put("socialTitle", txtSearch.getText().toString());
        HttpUtil.doPost("social/getSocialByTitle.html", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    List<Map<String, String>> list = (List<Map<String, String>>) actionResult.getResultList();
                    searchList.clear();
                    // The adapter's list is replaced in place and then redrawn, so an empty result
                    // shows an empty list plus a toast.
                    searchList.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (searchList.size() <= 0) {
                        baseActivity.showToast("没有搜索到圈圈信息");
                    }
                } else {
                    baseActivity.showToast(actionResult.getMessage());
                }
            }
        });

    }

    /**
     * The page argument is sent as given; refreshRightView always passes 1. The response replaces
     * joinList and is appended to rightList.
     */
    private void loadMyJoinView(int page) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", "" + page);
        param.put("row", "1000000");
        HttpUtil.doPost("social/getMySocial.html", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    List<Map<String, String>> list = (List<Map<String, String>>) actionResult.getResultList();
                    joinList = list;
                    rightList.addAll(joinList);
                    initRightListView(joinList);
                } else {
                    baseActivity.showToast(actionResult.getMessage());
                }
            }
        });

    }

    private void refreshRightView() {
        // On page 1 the pane and its rows are cleared; on later pages new rows are appended.
        if (currentPage == 1) {
            rightList.clear();
            contentRightList.removeAllViews();
        }
        if (selectMap.get("themeId").equals("-1")) {
            // The joined list arrives in one request, so load-more is turned off.
            refreshLayout.setEnableLoadMore(false);
            loadMyJoinView(1);
        } else {
            refreshLayout.setEnableLoadMore(true);
            // Clears any no-more-data state left by finishLoadMoreWithNoMoreData from the previous
            // category.
            refreshLayout.setNoMoreData(false);
            new QQCacheManager(baseActivity).getQQListById(selectMap.get("themeId"), currentPage, new QQCacheManager.OnResultListener() {
                @Override
                public void onResult(List<Map<String, String>> list) {
                    rightList.addAll(list);
                    initRightListView(list);
                }
            });
        }

    }

    private void initRightListView(List<Map<String, String>> list) {
        // Chooses between the rows and the no-result view from rightList, the running total, not
        // from list. An empty later page therefore keeps the rows already shown.
        if (rightList == null || rightList.size() <= 0) {
            view.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            // Inflates only the rows in list, appending them after the rows already in the pane.
            for (int i = 0; i < list.size(); i++) {
                final Map<String, String> map = list.get(i);
                View item = baseActivity.getLayoutInflater().inflate(R.layout.dynamic_add_select_qq_view_right_item, null);
                ImageView imgQQHead = (ImageView) item.findViewById(R.id.imgHead);
                loader.displayImage(map.get("socialIco"), imgQQHead);
                baseActivity.setTextView(R.id.txtUserCount, map.get("totalUser") + "人加入", item);
                baseActivity.setTextView(R.id.txtDynamicCount, map.get("totalPublish") + "篇内容", item);
                contentRightList.addView(item);
                baseActivity.setTextView(R.id.txtDesc, map.get("socialTitle"), item);
                item.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectListener.onSelect(map);
                        baseActivity.hidePop();
                    }
                });
            }
        }
    }

    /**
     * Receives a circle row map from the search results, a category page or the joined list.
     */
    public interface OnSelectListener {
        public void onSelect(Map<String, String> selectMap);
    }
}
