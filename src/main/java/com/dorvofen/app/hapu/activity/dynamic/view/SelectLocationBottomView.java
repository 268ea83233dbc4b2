/*
 * Shows a bottom sheet that lists places from an AMap POI search and hands a tapped place to the
 * caller. show() starts a location lookup, builds the sheet and sets up a SmartLoadMoreView. That
 * view pages data by calling back into getData(page) through IData, using the dataList the adapter
 * displays. getData returns null until the location callback has stored locationInfo; the callback
 * then triggers a refresh. Non-empty search text also refreshes, and the typed text replaces the
 * city name as the keyword.
 */
package com.dorvofen.app.hapu.activity.dynamic.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.LocationInfo;
import com.dorvofen.app.hapu.pub.IData;
import com.dorvofen.app.hapu.util.LocationGDManager;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.CustListView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择位置
 */
public class SelectLocationBottomView implements IData {

    BaseActivity baseActivity;
    CustListView listView;
    private SmartRefreshLayout refreshLayout;
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    /**
     * Row positions the user has toggled. getView shows the check mark only for positions in this
     * list.
     */
    List<Integer> selectIndex = new ArrayList<>();
    EditText txtSearch;
    OnSelectListener onSelectListener;
    SmartLoadMoreView loadMoreView;
    /**
     * Null until the location callback fires; getData returns null while it is null.
     */
    LocationInfo locationInfo;

    public SelectLocationBottomView(BaseActivity baseActivity, OnSelectListener onSelectListener) {
        this.baseActivity = baseActivity;
        this.onSelectListener = onSelectListener;
    }

    public void show() {
        // The location callback calls loadMoreView.refresh(), but loadMoreView is only assigned
        // further down in this method.
        new LocationGDManager(baseActivity, new LocationGDManager.OnLocationListener() {
            @Override
            public void onResult(LocationInfo locationInfo) {
                SelectLocationBottomView.this.locationInfo = locationInfo;
                loadMoreView.refresh();
            }
        }).start();
        View view = baseActivity.getLayoutInflater().inflate(R.layout.dynamic_add_select_location_view, null);
        txtSearch = (EditText) view.findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box does not refresh, so the previous results stay until the next
                // refresh.
                if (ToolUtil.stringNotNull(txtSearch.getText().toString())) {
                    loadMoreView.refresh();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        listView = (CustListView) view.findViewById(R.id.listView);
        int[] to = new int[]{
                R.id.txtTitle, R.id.txtDesc
        };
        // Matched to the ids above by position: "name" fills txtTitle and "address" fills txtDesc.
        String[] from = new String[]{
                "name", "address"
        };
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.dynamic_add_select_location_view_list_render, from, to) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View itemV = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                // Hidden first because a recycled convertView may still show the mark from another
                // position.
                itemV.findViewById(R.id.imgGou).setVisibility(View.GONE);
                if (selectIndex.contains(new Integer(position))) {
                    itemV.findViewById(R.id.imgGou).setVisibility(View.VISIBLE);
                }
                itemV.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectIndex.contains(new Integer(position))) {
                            // The boxed Integer makes List.remove(Object) remove by value; a plain
                            // int would call remove(int) and remove by index.
                            selectIndex.remove(new Integer(position));
                        } else {
                            selectIndex.add(new Integer(position));
                        }
                        adapter.notifyDataSetChanged();
                        // The popup closes and the map is passed on whether this tap added or
                        // removed the position.
                        baseActivity.hidePop();
                        onSelectListener.onSelect(map);
                    }
                });
                return itemV;
            }
        };
        listView.setAdapter(adapter);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
            }
        });
        // The load-more view gets this object as its IData source and the same dataList the
        // adapter shows, so pages returned by getData end up in the list.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(baseActivity, R.drawable.icon_no_data_03_diqiu, "没有找到位置信息").createView());
        loadMoreView.init(refreshLayout);
        baseActivity.showBottomView(view);
    }

    @Override
    public List getData(int page) {
        try {
            if (locationInfo == null) {
                return null;
            }
            loadMoreView.setDataCount(9999999);
            String key = txtSearch.getText().toString();
            // With no typed text, the city name is the keyword with every "市" removed; for example
            // "杭州市" becomes "杭州".
            if (ToolUtil.stringIsNull(key)) {
                key = locationInfo.getCity().replaceAll("市", "");
            }
            // An empty type string is used, and the search is limited to the current city code.
            PoiSearch.Query query = new PoiSearch.Query(key, "", locationInfo.getCityCode());
            // The page number comes from the load-more view, with at most 20 items per page.
            query.setPageNum(page);
            query.setPageSize(20);// 设置每页最多返回多少条poiitem
            PoiSearch poiSearch = new PoiSearch(baseActivity, query);
            PoiResult poiResult = poiSearch.searchPOI();
            // A result with no POIs, or any exception, makes getData return null.
            if (poiResult.getPois() != null && poiResult.getPois().size() > 0) {
                // This local list hides the field; the rows are returned to the load-more view
                // instead of being added here.
                List dataList = new ArrayList();
                for (PoiItem poiItem : poiResult.getPois()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("city", locationInfo.getCity());
                    map.put("name", poiItem.getTitle());
                    // The coordinates are stored as strings, built by concatenating each double
                    // with an empty string.
                    map.put("lat", "" + poiItem.getLatLonPoint().getLatitude());
                    map.put("lng", "" + poiItem.getLatLonPoint().getLongitude());
                    map.put("address", poiItem.getSnippet());
                    dataList.add(map);
                }
                return dataList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void notifyDataSet() {

    }

    /**
     * Receives the tapped row's map, with the keys city, name, lat, lng and address.
     */
    public interface OnSelectListener {
        public void onSelect(Map<String, String> map);
    }
}
