/*
 * Shows a paged list of posts loaded through SmartLoadMoreView, which shares the list view, the
 * adapter and dataList. Pulling down the SmartRefreshLayout calls reload. getData(pageIndex) is
 * the page loader: it posts the page size and a 1-based page number, records the total on the
 * first page, and returns the rows or an empty list on error. Each row is bound by hand in getView
 * from its map, and tapping a row opens a detail screen chosen by publishKind.
 */
package com.dorvofen.app.hapu.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.CustListView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiaZiXunListActivity extends BaseActivity {
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    AsyncLoader loader;
    int screenWidth;
    /**
     * 50 dp converted to pixels; subtracted from the screen width to get the width the image strip
     * is sized against.
     */
    int dp50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiazixun_list);

        dp50 = ToolUtil.dip2px(this, 50);
        // Example: a 1080 px screen at density 3 gives dp50 = 150 and screenWidth = 930.
        screenWidth = ToolUtil.getScreentWidth(this) - dp50;

        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        listView = findViewById(R.id.listView);
        //初始化刷新对象
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts loading through the load-more view from the first page.
                loadMoreView.reload();
            }
        });

        // The empty from/to arrays mean SimpleAdapter binds nothing itself; super.getView only
        // inflates or reuses the row, and all binding happens below.
        adapter = new SimpleAdapter(getContext(), dataList, R.layout.jiazixun_list_render, new
                String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);

                //内容显示
                String content = map.get("publishContent");
                setTextView(R.id.txtContent, content, view);

                //图片显示
                String publishImg = map.get("publishImg");
                String[] imgs = ToolUtil.splitUrl(publishImg);
                LinearLayout contentImageList = view.findViewById(R.id.contentImageList);
                // Recycled rows may keep images shown for an earlier item, so every slot is hidden
                // before the current images are shown.
                for (int i = 0; i < contentImageList.getChildCount(); i++) {
                    contentImageList.getChildAt(i).setVisibility(View.GONE);
                }
                // Fewer images get a taller strip. With screenWidth 930: one image gives 465, two
                // give 310, and any other count, including zero, gives 232 (930 / 4 truncated).
                if (imgs.length == 1) {
                    contentImageList.getLayoutParams().height = screenWidth / 2;
                } else if (imgs.length == 2) {
                    contentImageList.getLayoutParams().height = screenWidth / 3;
                } else {
                    contentImageList.getLayoutParams().height = screenWidth / 4;
                }
                for (int i = 0; i < imgs.length; i++) {
                    // At most three images are shown, so the loop stops at index 3.
                    if(i==3){
                        break;
                    }
                    ImageView childAt = (ImageView) contentImageList.getChildAt(i);
                    contentImageList.getChildAt(i).setVisibility(View.VISIBLE);
                    loader.displayImage(imgs[i], childAt);
                }
                // A missing or non-numeric "displayNum" shows as 0.
                int displayNum = 0;
                try {
                    displayNum = Integer.parseInt(map.get("displayNum"));
                } catch (Exception e) {
                }
                setTextView(R.id.txtDisplayNum, displayNum + "", view);

                //创建时间显示
                String crtime = map.get("crtime");
                // Reformats the timestamp from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd HH:mm, dropping
                // the seconds.
                String s1 = ToolUtil.convertTime(crtime,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
                setTextView(R.id.txtCreateTime, s1, view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(map);
                    }
                });
                return view;
            }
        };
        loadMoreView = new SmartLoadMoreView(baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02_gray_bg, "没有找到资讯列表").createView());
        loadMoreView.init(refreshLayout);
    }

    /**
     * publishKind "1" and "2" open ContentInfoActivity, "4" opens NewsInfoActivity, and "3" opens
     * ShortVideoActivity2; any other value does nothing. The whole row map is passed along through
     * putIntent.
     */
    private void toDetail(Map<String, String> map) {
        String type = map.get("publishKind");
        if (type.equals("1")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            intent = baseActivity.putIntent(intent, map);
            startActivity(intent);
        } else if (type.equals("4")) {
            Intent intent = new Intent(getContext(), NewsInfoActivity.class);
            intent = baseActivity.putIntent(intent, map);
            startActivity(intent);
        } else if (type.equals("2")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);
            intent = baseActivity.putIntent(intent, map);
            startActivity(intent);
        } else if (type.equals("3")) {
            Intent intent = new Intent(getContext(), ShortVideoActivity2.class);
            intent = baseActivity.putIntent(intent, map);
            startActivity(intent);
        }
    }


    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("row", SysConstant.PAGE_LIMIT);
            params.put("page", (pageIndex + 1) + "");
            ActionResult result = HttpUtil.doPost("index/queryIndexSuggestPublisVideohList.html", params);
            if (pageIndex == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            List<Map<String, String>> list = result.getResultList();
            for (int i = 0; i < list.size(); i++) {
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList();
        }
    }
}
