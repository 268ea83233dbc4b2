/*
 * Shows a list of theme entries, each held as a string map, and returns the tapped entry to the
 * calling activity. onCreate binds dataList to a SimpleAdapter that shows each map's themeName
 * value in txtDesc. It then asks QQCacheManager for the default list and replaces dataList's
 * contents when the listener fires. Tapping a row copies every key and value of that row's map
 * into a result Intent, sets RESULT_CODE_SELECT_OK and finishes.
 */
package com.dorvofen.app.hapu.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.cache.QQCacheManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectQQTypeActivity extends BaseActivity {

    ListView listView;
    SimpleAdapter adapter;
    /**
     * Shared by the adapter and the result listener, and refilled in place rather than replaced,
     * so the adapter keeps reading the same list object.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * Passed to setResult instead of RESULT_OK, so a caller has to test for this value to see a
     * selection.
     */
    public static final int RESULT_CODE_SELECT_OK = 122006547;
    String regionsId;//所属地区id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_base_info_list);
        setTextView(R.id.txtTitle, "选择圈圈题材");
        regionsId = getIntent().getStringExtra("regionsId");
        listView = (ListView) findViewById(R.id.listView);
        adapter = new SimpleAdapter(this, dataList, R.layout.public_select_base_info_list_render,
                new String[]{"themeName"}, new int[]{R.id.txtDesc}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View v = super.getView(position, convertView, parent);
                // Views are recycled, so the click listener is attached again on each getView call
                // with the map for the row this view now shows.
                final Map<String, String> s = dataList.get(position);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        Iterator<String> iter = s.keySet().iterator();
                        Intent intent = new Intent();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            // Every entry of the row map becomes a string extra, so a map with
                            // keys themeName and k yields extras themeName and k.
                            intent.putExtra(key, s.get(key));
                        }
                        setResult(RESULT_CODE_SELECT_OK, intent);
                        finish();
                    }
                });
                return v;
            }
        };
        listView.setAdapter(adapter);
        new QQCacheManager(this).getDefaultQQTypeList(new QQCacheManager.OnResultListener() {
            @Override
            public void onResult(List<Map<String, String>> list) {
                // Clearing and then calling addAll keeps dataList the same object the adapter
                // holds, and notifyDataSetChanged makes the ListView redraw with the new rows.
                dataList.clear();
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
