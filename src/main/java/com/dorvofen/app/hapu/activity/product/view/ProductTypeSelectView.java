/*
 * Shows a bottom popup for picking a product category, with a left column of top-level categories
 * and a right list where each top-level category is a header row followed by rows of up to three
 * secondary categories. show() builds the views, then asks ProductTypeCacheManager for the
 * category list; the callback fills the left column and uses dealList to flatten the categories
 * into dataList, which the custom SimpleAdapter renders. Tapping a secondary item calls
 * selectItem, which hides the popup and passes that item's map to the OnSelectListener. A left
 * item and a list header are linked through the shared "id" value: tapping a left item scrolls the
 * list to the matching header, and scrolling the list highlights the left item whose header is the
 * first visible row.
 */
package com.dorvofen.app.hapu.activity.product.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.cache.ProductTypeCacheManager;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only the two constructor fields exist until show() runs; every view field, the loader and the
 * adapter are created there, so the other methods depend on show() having been called first.
 */
public class ProductTypeSelectView {

    BaseActivity baseActivity;
    OnSelectListener onSelectListener;

    public ProductTypeSelectView(BaseActivity baseActivity, OnSelectListener onSelectListener) {
        this.baseActivity = baseActivity;
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(Map<String, String> map);
    }

    View view;
    AsyncLoader loader;
    ListView listView;
    ScrollView scrollView;
    LinearLayout contentLeft;
    /**
     * Flattened rows for the right list: header rows are the top-level category maps tagged with
     * isParent "1", and item rows hold JSON strings under map1, map2 and map3.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    /**
     * Index of the first visible row at the last scroll event, so the left highlight is only
     * updated when that row changes.
     */
    int currentItem = 0;

    public void show() {
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        view = baseActivity.getLayoutInflater().inflate(R.layout.product_type_select_view, null);
        scrollView = view.findViewById(R.id.scrollView);
        contentLeft = view.findViewById(R.id.contentLeft);
        listView = view.findViewById(R.id.listView);
        // The from and to arrays are empty, so super.getView only inflates or recycles the row
        // layout and binds nothing; all binding is done by hand below.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.product_type_select_view_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Map<String, String> map = dataList.get(position);

                // Both sections are hidden first because rows are recycled, and a reused header
                // row would otherwise keep its tip text on an item row.
                view.findViewById(R.id.txtTip).setVisibility(View.GONE);
                view.findViewById(R.id.content).setVisibility(View.GONE);

                // Any row without isParent "1" is an item row built by dealList.
                if (map.get("isParent") == null || !map.get("isParent").equals("1")) {

                    Map<String, String> map1 = ToolUtil.jsonToMap(map.get("map1"));
                    Map<String, String> map2 = ToolUtil.jsonToMap(map.get("map2"));
                    Map<String, String> map3 = ToolUtil.jsonToMap(map.get("map3"));
                    LinearLayout content1 = view.findViewById(R.id.content1);
                    LinearLayout content2 = view.findViewById(R.id.content2);
                    LinearLayout content3 = view.findViewById(R.id.content3);
                    // INVISIBLE rather than GONE keeps an empty slot's space in the layout, so a
                    // short last row does not change the size or position of the slots that are
                    // filled.
                    content1.setVisibility(View.INVISIBLE);
                    content2.setVisibility(View.INVISIBLE);
                    content3.setVisibility(View.INVISIBLE);
                    // Only a non-empty first slot makes the shared content container visible;
                    // dealList always fills map1 from the first item of its group.
                    if (map1 != null && map1.size() > 0) {
                        view.findViewById(R.id.content).setVisibility(View.VISIBLE);
                        content1.setVisibility(View.VISIBLE);
                        ImageView imgIcon = content1.findViewById(R.id.imgIcon);
                        loader.displayImage(map1.get("img"), imgIcon);
                        baseActivity.setTextView(R.id.txtDesc, map1.get("kindName"), content1);
                        // Listeners are set again on every bind so that a recycled row calls
                        // selectItem with the map of its current position.
                        content1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectItem(map1);
                            }
                        });
                    }
                    if (map2 != null && map2.size() > 0) {
                        content2.setVisibility(View.VISIBLE);
                        ImageView imgIcon = content2.findViewById(R.id.imgIcon);
                        loader.displayImage(map2.get("img"), imgIcon);
                        baseActivity.setTextView(R.id.txtDesc, map2.get("kindName"), content2);
                        content2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectItem(map2);
                            }
                        });
                    }
                    if (map3 != null && map3.size() > 0) {
                        content3.setVisibility(View.VISIBLE);
                        ImageView imgIcon = content3.findViewById(R.id.imgIcon);
                        loader.displayImage(map3.get("img"), imgIcon);
                        baseActivity.setTextView(R.id.txtDesc, map3.get("kindName"), content3);
                        content3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectItem(map3);
                            }
                        });
                    }
                } else {
                    // Header rows show only the top-level category name in txtTip.
                    baseActivity.setTextView(R.id.txtTip, map.get("kindName"), view);
                    view.findViewById(R.id.txtTip).setVisibility(View.VISIBLE);
                }

                return view;
            }
        };
        listView.setAdapter(adapter);
        ProductTypeCacheManager productTypeCacheManager = new ProductTypeCacheManager(baseActivity);
        productTypeCacheManager.getTypeList(new ProductTypeCacheManager.OnResultListener() {
            @Override
            public void onResult(List<Map<String, String>> resultList) {
                // A null or empty result shows a toast and leaves both columns empty.
                if (resultList == null || resultList.size() <= 0) {
                    baseActivity.showToast("获取商品分类信息失败");
                    return;
                }
                for (int i = 0; i < resultList.size(); i++) {
                    final Map<String, String> map = resultList.get(i);
                    // One left item per top-level category, tagged with its map so selectLeftView
                    // can match it by id.
                    View itemView = baseActivity.getLayoutInflater().inflate(R.layout.product_type_select_view_left_item, null);
                    ImageView imgIcon = itemView.findViewById(R.id.imgIcon);
                    loader.displayImage(map.get("img"), imgIcon);
                    baseActivity.setTextView(R.id.txtDesc, map.get("kindName"), itemView);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectLeftView(map);
                            // Header rows in dataList are the same map objects as the left tags,
                            // so the id lookup finds the header. Item rows have no "id" key and
                            // are skipped, and any exception is swallowed.
                            for (int i = 0; i < dataList.size(); i++) {
                                try {
                                    if (dataList.get(i).get("id") != null && dataList.get(i).get("id").equals(map.get("id"))) {
                                        listView.setSelection(i);
                                        break;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                    itemView.setTag(map);
                    contentLeft.addView(itemView);
                }
                // dealList appends to dataList, and notifyDataSetChanged must follow so the
                // adapter draws the new rows.
                dealList(resultList);
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
            }
        });
        // Keeps the last scroll state so onScroll can tell user scrolling apart from idle layout
        // passes.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // State 0 is SCROLL_STATE_IDLE. onScroll calls that arrive while the list is idle,
                // such as after setSelection from a left tap, are ignored, so only scrolling
                // drives the left highlight.
                if (scrollState == 0) {
                    return;
                }
                // Only header rows change the highlight. For rows [A header, A items, A items, B
                // header], a first visible row moving 0→1→2→3 highlights A at 0 and B at 3, and
                // rows 1 and 2 keep A.
                if (currentItem != firstVisibleItem && firstVisibleItem >= 0) {
                    currentItem = firstVisibleItem;
                    final Map<String, String> map = dataList.get(currentItem);
                    if (map.get("isParent") != null && map.get("isParent").equals("1")) {
                        selectLeftView(map);
                    }
                }
            }
        });
        baseActivity.showBottomView(view);
    }

    /**
     * Paints every left item green and then paints the item whose tag id equals selectMap's id
     * white. It returns the index of the last match, or 0 if nothing matches.
     */
    private int selectLeftView(Map<String, String> selectMap) {
        int index = 0;
        for (int i = 0; i < contentLeft.getChildCount(); i++) {
            View itemView = contentLeft.getChildAt(i);
            itemView.setBackgroundColor(baseActivity.getResources().getColor(R.color.cpb_green));
            // Expects each child's tag to be a category map set in show() that has a non-null id.
            if (((String)((Map<String, String>) itemView.getTag()).get("id")).equals(selectMap.get("id"))) {
                itemView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
                index = i;
            }
        }
        return index;
    }

    /**
     * The popup is hidden before the listener runs, whether or not a listener was given.
     */
    public void selectItem(Map<String, String> selectMap) {
        baseActivity.hidePop();
        if (onSelectListener != null) {
            onSelectListener.onSelect(selectMap);
        }
    }

    /**
     * Marks each top-level map as a header in place, so the maps used as left-column tags carry
     * isParent too. The secondaryKind JSON is then split into rows of three. For example, 7
     * secondaries give j = 0, 3, 6 and rows (0,1,2), (3,4,5), (6,null,null).
     */
    private void dealList(List<Map<String, String>> list) {
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);
            map.put("isParent", "1");
            dataList.add(map);
            List<Map<String, String>> list2 = ToolUtil.jsonToList(map.get("secondaryKind"));
            for (int j = 0; j < list2.size(); j = j + 3) {
                Map<String, String> map1 = null;
                Map<String, String> map2 = null;
                Map<String, String> map3 = null;
                try {
                    // An index past the end throws IndexOutOfBoundsException, which is caught so
                    // that the slot stays null.
                    map1 = list2.get(j);
                } catch (Exception e) {
                }
                try {
                    map2 = list2.get(j + 1);
                } catch (Exception e) {
                }
                try {
                    map3 = list2.get(j + 2);
                } catch (Exception e) {
                }
                // Each slot is stored as a JSON string because adapter rows are Map<String,
                // String>; getView parses them back with jsonToMap.
                Map<String, String> newMap = new HashMap<>();
                newMap.put("map1", ToolUtil.mapToJson(map1));
                newMap.put("map2", ToolUtil.mapToJson(map2));
                newMap.put("map3", ToolUtil.mapToJson(map3));
                dataList.add(newMap);
            }
        }
    }
}
