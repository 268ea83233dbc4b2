/*
 * Shows one page of a video package as a list. onCreate inflates a ListView, backs it with a
 * SimpleAdapter over dataList whose getView binds each row by hand, then posts the package id,
 * owner userNo, page number and a row count of 50 to the package video list endpoint. On success
 * the list contents are replaced and the adapter notified; on failure the server message is
 * toasted. Tapping a row opens ShortVideoActivity2 with that row's map put into the intent.
 */
package com.dorvofen.app.hapu.activity.main.qqPageView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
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
import com.dorvofen.app.hapu.view.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QQAliVideoPackageBottomItemView extends BaseView {
    Map<String, String> data;
    ListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loader;
    BaseActivity baseActivity;
    int page;
    /**
     * Must be called before onCreate, which reads both values; page is 1-based, as the bottom
     * sheet passes its tab index plus one.
     */
    public QQAliVideoPackageBottomItemView setData(Map<String, String> data,int page) {
        this.data = data;
        this.page = page;
        return this;
    }
    public QQAliVideoPackageBottomItemView(Context context) {
        super(context);
        baseActivity = (BaseActivity) getContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // List thumbnails use the default image as placeholder.
        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        LayoutInflater.from(getContext()).inflate(R.layout.qq_page_aliplayer_video_package_bottom_item_view, this);
        listView = (ListView) findViewById(R.id.listView);
        // Empty key and id arrays make SimpleAdapter bind nothing itself; super.getView only
        // inflates or reuses the row, and every field is set by hand below.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.qq_page_aliplayer_video_package_bottom_item_view_render, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowView = super.getView(position, convertView, parent);
                // Read from dataList, the same list the adapter was built on, so replacing its
                // contents below is what the rows show.
                Map<String,String> map = dataList.get(position);

                ImageView imgVideo = (ImageView)rowView.findViewById(R.id.imgVideo);

                setTextView(R.id.txtPublishTitle,map.get("publishTitle"),rowView);
                setTextView(R.id.txtContent,map.get("content"),rowView);
                setTextView(R.id.txtDisplayNum,map.get("readNum")+"次播放",rowView);

                loader.displayImage(map.get("publishImg"),imgVideo);
                setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(map.get("createTime")),rowView);

                // Set again on every getView so a recycled row opens the map of its current
                // position, not the one it was first built for.
                rowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
                        intent = baseActivity.putIntent(intent, map);
                        startActivity(intent);

                    }
                });
                return rowView;
            }
        };
        listView.setAdapter(adapter);

        Map<String,String> params = new HashMap<>();
        // Fifty rows per page matches the bottom sheet's page size, so page n covers videos
        // 50(n-1)+1 to 50n.
        params.put("row","50");
        params.put("page",""+page);
        params.put("videoPackageId", data.get("id"));
        params.put("userNo", data.get("userNo"));

        HttpUtil.doPost("publish/getPackageVideoList.html", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess())
                {
                    // Cleared before adding so the list holds only the latest response.
                    dataList.clear();
                    dataList.addAll(result.getResultList());
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    showToast(result.getMessage());
                }
            }
        });
    }
}
