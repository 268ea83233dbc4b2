/*
 * Screen listing the videos of one video package. onCreate sets up a ListView with a header for
 * package details and a row adapter, then posts the package id from the intent to the server. On
 * success the response map replaces the intent data, initView fills the header and picks a number
 * format from the total video count, and the publish list is parsed into dataList. Each row gets a
 * zero-padded sequence number before the list is refreshed. Tapping a row opens
 * ShortVideoActivity2 with that row's map.
 */
package com.dorvofen.app.hapu.activity.dynamic.videoPackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 视频包节目
public class VideoPackageInfoActivity extends BaseActivity {

    /**
     * Starts as the intent data and is replaced by the server's response map once the query
     * succeeds; initView reads the header fields from that response.
     */
    Map<String, String> data;


    /**
     * Stays 0 when totalVideoNum is missing or not a number, which selects the two-digit format.
     */
    int totalVideoNum;
    /**
     * Created only in initView, so it is null until the first successful response.
     */
    DecimalFormat df;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_video_package_info);


        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        headView = getLayoutInflater().inflate(R.layout.dynamic_video_package_info_head_view, null);

        listView = findViewById(R.id.listView);
        // The header is added before setAdapter; ListView then offsets positions, so the position
        // passed to getView indexes dataList directly.
        listView.addHeaderView(headView);

        // The empty from/to arrays mean SimpleAdapter only inflates the row layout; every field is
        // bound by hand in getView.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.dynamic_video_package_info_item, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                Map<String, String> map = dataList.get(position);
                ImageView img = view.findViewById(R.id.imgVideo);
                setTextView(R.id.txtPublishTitle, map.get("title"), view);
                loader.displayImage(map.get("imgUrl"), img);

                setTextView(R.id.txtNum, map.get("num"), view);
                setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(map.get("crtime")), view);

                // The listener captures this row's map, so a tapped row opens the short-video
                // screen with its own data even when its view is recycled.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
                        intent = baseActivity.putIntent(intent, map);
                        startActivity(intent);
                    }
                });

                return view;
            }
        };
        listView.setAdapter(adapter);

        data = getIntentData();

        Map<String, String> params = new HashMap<>();
        params.put("packageId", data.get("videoPackageId"));

        HttpUtil.doPost("userPublish/queryPublishList.html", params,
                new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult res) {
                        if (res.isSuccess()) {
                            data = res.getMapList();
                            // initView must run before the numbering loop below, because it is
                            // what creates df.
                            initView();

                            res.setResultList(ToolUtil.jsonToList(res.getMapList().get("publishList")));
                            dataList.clear();
                            dataList.addAll(res.getResultList());
                            // Numbers are 1-based and padded by df: with 35 videos the first row
                            // shows "01", and with 120 videos it shows "001".
                            for (int i = 0; i < dataList.size(); i++) {
                                dataList.get(i).put("num", df.format(i + 1));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(res.getMessage());
                        }
                    }
                }
        );

    }

    private void initView() {
        setTextView(R.id.txtPackageName, data.get("packageTitle"), headView);


        ImageView img = headView.findViewById(R.id.imgVideoPackage);
        loader.displayImage(data.get("packageImg"), img);

        // A parse failure is swallowed, leaving the previous value in place, which is 0 on first
        // load.
        try {
            totalVideoNum = Integer.parseInt(data.get("totalVideoNum"));
        } catch (Exception e) {

        }
        // Below 100 videos two digits suffice, since the highest number is 99; from 100 up three
        // digits are used, so with 150 videos the 7th row reads "007".
        if (totalVideoNum < 100) {
            df = new DecimalFormat("00");
        } else {
            df = new DecimalFormat("000");
        }
    }

    View headView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    ListView listView;
    AsyncLoader loader;
}
