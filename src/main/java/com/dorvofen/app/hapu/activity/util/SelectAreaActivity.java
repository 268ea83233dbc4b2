/*
 * Lets the user pick a region in one of two modes, chosen by the "level" extra. With level 0 it
 * shows a city list grouped under letter headings, with a header of hot cities from the server, a
 * current-city entry from LocationGDManager, and a side letter bar that jumps to each heading.
 * With level 1, 2 or 3 it shows nothing itself. It chains SelectProvinceActivity,
 * SelectCityActivity and SelectDisActivity, and onActivityResult routes on each picker's result
 * code until the requested depth is reached. Every pick ends with RESULT_CODE_SELECT_OK and the
 * chosen row's map copied into the intent extras.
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
import com.dorvofen.app.hapu.model.sys.LocationInfo;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.AreaLoadTask;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.LocationGDManager;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.AutoLinefeedLayout;
import com.dorvofen.app.hapu.view.navRight.RightCharacterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public class SelectAreaActivity extends BaseActivity {
    /**
     * Callers test for this code. The nested pickers each use their own code, and this activity
     * forwards their data under this one.
     */
    public static final int RESULT_CODE_SELECT_OK = 10006588;
    SimpleAdapter adapter;
    ListView listView;
    AutoLinefeedLayout contentList;
    View headView;
    /**
     * Backs the adapter. It holds heading rows that carry only "prefix" and city rows that carry
     * region keys, in the order built by getSortList.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    /**
     * Written by the location callback and read by setCurrentCity.
     */
    LocationInfo locationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any layout is set, because picker mode never inflates the list screen.
        level = getIntent().getIntExtra("level", 0);
        // With a level given, walk through province / city / district pickers instead of showing the list
        if (level > 0) {
            // Every step of the chain uses request code 100. onActivityResult tells the steps
            // apart by result code instead.
            startActivityForResult(new Intent(SelectAreaActivity.this, SelectProvinceActivity.class), 100);
            return;
        }
        setContentView(R.layout.public_select_area_info_list);
        // getSortList reads letterList, so it must be filled here, before DataTask is started
        // below.
        letterList = ToolUtil.arrayToList(letters);
        setTextView(R.id.txtTitle, "\u5730\u533a");
        listView = (ListView) findViewById(R.id.listView);

        headView = getLayoutInflater().inflate(R.layout.public_select_area_info_list_head_view, null);
        contentList = (AutoLinefeedLayout) headView.findViewById(R.id.contentList);
        listView.addHeaderView(headView);
        // Binds each row's "regionname" to txtDesc. The getView override below adds visibility and
        // click handling.
        adapter = new SimpleAdapter(SelectAreaActivity.this, dataList, R.layout.public_select_area_info_list_render, new String[]{"regionname"}, new int[]{R.id.txtDesc}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                view.findViewById(R.id.content).setVisibility(View.VISIBLE);
                // Heading rows from getSortList have no "regionname", so their clickable content
                // area is hidden. Views are reused, so the line above must first make it visible
                // again.
                if (map.get("regionname") == null) {
                    view.findViewById(R.id.content).setVisibility(View.GONE);
                }

                // Copies every key of the row into the result: the id, name and parent_id from the
                // loader plus the regionsId, regionname and parentId aliases added in DataTask.
                view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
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

        new LocationGDManager(SelectAreaActivity.this, new LocationGDManager.OnLocationListener() {
            @Override
            public void onResult(LocationInfo locationInfo1) {
                locationInfo = locationInfo1;
                // Stored for setCurrentCity; it stays null until this callback, and after a failed
                // fix.
                if (locationInfo1 != null) {
                    setTextView(R.id.txtCurrentCity, locationInfo1.getCity());
                }
            }
        }).start();

        letterListView = (RightCharacterListView) findViewById(R.id.rightCharacterListView);
        letterListView.setTextColor(R.color.gray_text, R.color.blue_text2);
        letterListView.setData(letters);
        letterListView.setOnTouchingLetterChangedListener(SelectAreaActivity.this, new RightCharacterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(final String s) {
                // Jumps to the first row whose "prefix" matches the touched letter. Heading rows
                // exist only for letters that have cities, so touching an empty letter leaves the
                // list where it is.
                for (int i = 0; i < dataList.size(); i++) {
                    String prefix = dataList.get(i).get("prefix");
                    if (ToolUtil.stringNotNull(prefix) && prefix.equals(s)) {
                        listView.setSelection(i);
                        return;
                    }
                }
            }
        });

        Map<String, String> params = new HashMap<>();

        // Hot cities are fetched separately from the main list and get the same key aliases, so
        // their result extras look like those of list rows.
        HttpUtil.doPost("index/getHotCities.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    for (int i = 0; i < result.getResultList().size(); i++) {
                        Map<String, String> map = (Map<String, String>) result.getResultList().get(i);
                        map.put("regionsId", map.get("id"));
                        map.put("regionname", map.get("name"));
                        map.put("parentId", map.get("parent_id"));
                        View v = getLayoutInflater().inflate(R.layout.public_select_area_info_list_head_view_hot_item, null);
                        setTextView(R.id.txtCityName, map.get("regionname"), v);
                        v.setOnClickListener(new View.OnClickListener() {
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
                        // Each hot city becomes its own view in the header's AutoLinefeedLayout,
                        // so this header area grows with the server list.
                        contentList.addView(v);
                    }
                } else {
                    // On failure only a toast is shown, and the header stays empty.
                    showToast(result.getMessage());
                }
            }
        });
    }

    RightCharacterListView letterListView;
    /**
     * Order of the side letter bar. letterList is built from this array and decides which first
     * letters get their own bucket in getSortList.
     */
    String[] letters = {"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O"
            , "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * 0 means list mode. 1, 2 and 3 stop the chain after the province, city or district picker.
     */
    int level = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes by which picker answered. Example with level 3: a province result opens the city
        // picker, a city result opens the district picker, and the district result is forwarded.
        // With level 1 the province result is forwarded at once.
        if (resultCode == SelectProvinceActivity.RESULT_CODE_SELECT_OK) {
            if (level == 1) {
                setResult(RESULT_CODE_SELECT_OK, data);
                finish();
            } else if (level == 2 || level == 3) {
                Intent intent = new Intent(SelectAreaActivity.this, SelectCityActivity.class);
                // The chosen region's regionsId becomes the parent id for the next picker's
                // request.
                intent.putExtra("regionsId", data.getStringExtra("regionsId"));
                startActivityForResult(intent, 100);
            }
        } else if (resultCode == SelectCityActivity.RESULT_CODE_SELECT_OK) {
            if (level == 2) {
                setResult(RESULT_CODE_SELECT_OK, data);
                finish();
            } else if (level == 3) {
                Intent intent = new Intent(SelectAreaActivity.this, SelectDisActivity.class);
                intent.putExtra("regionsId", data.getStringExtra("regionsId"));
                startActivityForResult(intent, 100);
            }
        } else if (resultCode == SelectDisActivity.RESULT_CODE_SELECT_OK) {
            setResult(RESULT_CODE_SELECT_OK, data);
            finish();
        } else {
            // Any other code, such as a picker closed without a choice, ends the chain in picker
            // mode. In list mode the result is ignored.
            if (level > 0)
                finish();
        }
    }

    /**
     * Returns only "regionname", taken from the located city. There is no regionsId or parentId,
     * unlike list and hot-city picks.
     */
    public void setCurrentCity(View view) {
        if (locationInfo == null) {
            showToast("\u672a\u83b7\u53d6\u5230\u60a8\u7684\u4f4d\u7f6e\u4fe1\u606f");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("regionname", locationInfo.getCity());

        Iterator iterator = map.keySet().iterator();
        Intent intent = new Intent();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            intent.putExtra(key, map.get(key));
        }
        setResult(RESULT_CODE_SELECT_OK, intent);
        finish();
    }


    class DataTask extends AsyncTask {
        List<Map<String, String>> loaded;

        @Override
        public String doInBackground(String[] initMap) {

            try {
                Map<String, String> params = new HashMap<>();
                // Regions come from AreaLoadTask, not from the HTTP client used for the hot
                // cities.
                AreaLoadTask areaLoadTask = new AreaLoadTask(SelectAreaActivity.this);
                // The list is built here off the main thread; dataList, the adapter's backing
                // list, is only replaced in onPostExecute.
                List<Map<String, String>> cities = new ArrayList<Map<String, String>>();
                // Level 2 rows are the ones listed. Each gets the same three key aliases as the
                // hot cities.
                cities.addAll(areaLoadTask.findByLevel(2));
                for (Map<String, String> map : cities) {
                    map.put("regionsId", map.get("id"));
                    map.put("regionname", map.get("name"));
                    map.put("parentId", map.get("parent_id"));
                }
                // Kept in a field because doInBackground returns only a status string.
                // onPostExecute reads it when the status is "success".
                loaded = getSortList(cities);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including one inside getSortList, becomes this message, which
                // onPostExecute shows as a toast.
                return "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25";
            }

            return "success";
        }

        protected void onPostExecute(String result) {
            if (result.equals("success")) {
                dataList.clear();
                dataList.addAll(loaded);
                adapter.notifyDataSetChanged();
            } else {
                showToast(result);
            }
        }
    }

    /**
     * Stays null in picker mode. It is only used by getSortList, which runs only in list mode.
     */
    List<String> letterList = null;

    // Groups the cities by the first pinyin letter, each group led by a "prefix" entry; the rest go under "#"
    private List<Map<String, String>> getSortList(List<Map<String, String>> cityList) {
        List<Map<String, String>> resultList = new ArrayList<>();
        Map<String, List<Map<String, String>>> datas = new HashMap<>();
        // The "#" bucket is created up front, so the later get("#") calls never return null.
        datas.put("#", new ArrayList<Map<String, String>>());
        if (cityList != null && cityList.size() > 0) {
            for (Map<String, String> city : cityList) {
                String regionname = city.get("regionname");
                // Turns the name into its pinyin first letters, and the first of those picks the
                // bucket.
                String a = getPinYinHeadChar(regionname);

                if (ToolUtil.stringNotNull(a)) {
                    // Example: a name whose head characters come out as "bj" gives t = "B". "B" is
                    // in letterList, so the city goes into bucket B.
                    String t = a.substring(0, 1).toUpperCase();
                    if (letterList.contains(t)) {
                        // The first city for a letter creates its bucket with a prefix row first.
                        // Later cities are added after it in input order.
                        if (datas.get(t) != null) {
                            datas.get(t).add(city);
                        } else {
                            List<Map<String, String>> newList = new ArrayList<>();
                            newList.add(ToolUtil.createMap("prefix", t.toUpperCase()));
                            newList.add(city);
                            datas.put(t, newList);
                        }
                    } else {
                        // The "#" bucket starts empty, so its prefix row is added only when its
                        // first city arrives.
                        if (datas.get("#").size() <= 0)
                            datas.get("#").add(ToolUtil.createMap("prefix", "#"));
                        datas.get("#").add(city);
                    }
                } else {
                    if (datas.get("#").size() <= 0)
                        datas.get("#").add(ToolUtil.createMap("prefix", "#"));
                    datas.get("#").add(city);
                }
            }
        }

        // Buckets are appended from A to Z, then "#". A letter with no cities has no bucket, so
        // addAll on null throws and the empty catch skips that letter.
        try {
            resultList.addAll(datas.get("A"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("B"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("C"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("D"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("E"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("F"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("G"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("H"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("I"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("J"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("K"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("L"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("M"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("N"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("O"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("P"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("Q"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("R"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("S"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("T"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("U"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("V"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("W"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("X"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("Y"));
        } catch (Exception e) {
        }
        try {
            resultList.addAll(datas.get("Z"));
        } catch (Exception e) {
        }
        // "#" always comes last. It adds nothing when every name mapped to a listed letter.
        try {
            resultList.addAll(datas.get("#"));
        } catch (Exception e) {
        }
        return resultList;
    }

    /**
     * Builds a string of one character per input character. Chinese characters give the first
     * letter of their first pinyin reading from pinyin4j. Other characters are copied unchanged,
     * so for example "A1" returns "A1".
     */
    public String getPinYinHeadChar(String chines) {
        String pinyinName = "";
        for (int i = 0; i < chines.length(); i++) {
            char nameChar = chines.charAt(i);
            // pinyin4j returns null for characters it has no reading for, which sends them to the
            // else branch.
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(nameChar);
            if (pinyins != null) {
                pinyinName += pinyins[0].charAt(0);
            } else {
                pinyinName += nameChar;
            }
        }
        return pinyinName;
    }
}
