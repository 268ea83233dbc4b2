/*
 * Lists the districts under the "regionsId" extra, fetched from regions/getCountriesInfo.html.
 * Tapping a row returns its map as intent extras with RESULT_CODE_SELECT_OK. SelectAreaActivity
 * forwards this result as the final step of its level-3 chain.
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
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectDisActivity extends BaseActivity {
    /**
     * Differs from the other pickers' codes so that SelectAreaActivity can route on result code
     * alone.
     */
    public static final int RESULT_CODE_SELECT_OK = 10006549;
    SimpleAdapter adapter;
    ListView listView;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    String regionsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_base_info_list);
        setTextView(R.id.txtTitle, "\u533a");
        // Parent region id passed in by SelectAreaActivity, normally the chosen city's regionsId.
        regionsId = getIntent().getStringExtra("regionsId");
        listView = (ListView) findViewById(R.id.listView);

        adapter = new SimpleAdapter(SelectDisActivity.this, dataList, R.layout.public_select_base_info_list_render, new String[]{"regionname"}, new int[]{R.id.txtDesc}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                // The whole row is clickable. Every key of the row is copied into the result,
                // including the "dis" and "disName" aliases added after loading.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Iterator iterator = map.keySet().iterator();
                        Intent intent = new Intent();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            intent.putExtra(key, map.get(key));
                        }
                        setResult(RESULT_CODE_SELECT_OK, intent);
                        finish();
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);

        new DataTask().execute();
    }

    class DataTask extends AsyncTask {
        List<Map<String, String>> loadedList;

        @Override
        public String doInBackground(String[] initMap) {
            ActionResult result;
            try {
                Map<String, String> params = new HashMap<>();
                params.put("regionsId", regionsId);
                // Uses the doPost form that returns the ActionResult directly, not the listener
                // form used in SelectAreaActivity.
                result = HttpUtil.doPost("regions/getCountriesInfo.html", params);
                if (result.isSuccess()) {
                    // Only the list is copied. The row maps are the same objects, so the aliases
                    // below are written into the result's maps.
                    loadedList = new ArrayList<Map<String, String>>(result.getResultList());
                    for (Map<String, String> map : loadedList) {
                        // "dis" and "disName" repeat regionsId and regionname under their own keys
                        // for the caller to read.
                        map.put("dis", map.get("regionsId"));
                        map.put("disName", map.get("regionname"));
                    }
                } else {
                    // The server's message becomes the status string, and onPostExecute shows it
                    // as a toast.
                    return result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25";
            }

            return "success";
        }

        protected void onPostExecute(String result) {
            // Only "success" replaces the rows. Any other string is an error message and leaves
            // the list unchanged.
            if (result.equals("success")) {
                dataList.clear();
                dataList.addAll(loadedList);
                adapter.notifyDataSetChanged();
            } else {
                showToast(result);
            }
        }
    }
}
