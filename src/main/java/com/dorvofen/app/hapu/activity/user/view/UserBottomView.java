/*
 * Shows the list of items a user has published, page by page, as a panel four fifths of the screen
 * tall. The constructor must get a BaseActivity context, and init must be called before any
 * refresh, because init creates the list, the adapter and the SmartLoadMoreView. SmartLoadMoreView
 * calls back into getData (from IData) with a zero-based page index to fetch each page. The
 * adapter and the loader share the same dataList instance. Pull-to-refresh calls reload on the
 * loader, and the close button calls hidePop on the hosting activity.
 */
package com.dorvofen.app.hapu.activity.user.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultDynamicAdapter;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.IData;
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

/**
 * <pre>
 *     desc   : 用户内容
 * </pre>
 */
public class UserBottomView extends LinearLayout implements IData {

    CustListView listView;

    Map<String,String> data;
    DefaultDynamicAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    SmartLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();

    /**
     * Field initializers run after super(context), so getContext() already returns the
     * constructor's context here.
     */
    AsyncLoader loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
    AsyncLoader loaderHead;
    BaseActivity baseActivity;
    int screenWidth, screenHeight;

    public UserBottomView(Context context) {
        super(context);
        this.loaderHead = new AsyncLoader(context, R.drawable.user_head_normal, true);
        // Throws ClassCastException if the view is built with a context that is not a
        // BaseActivity.
        baseActivity = (BaseActivity) context;
        screenWidth = ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(context, 90);
        screenHeight = ToolUtil.getScreentHeight(baseActivity);
        // Integer division truncates before the multiply: a 1920 px screen gives 1920 / 5 * 4 =
        // 384 * 4 = 1536 px, and 1924 px gives the same 1536.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, screenHeight / 5 * 4));
    }

    public void init(Map<String,String> data) {
        this.data = data;
        LayoutInflater.from(getContext()).inflate(R.layout.user_bottom_view, this);
        findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.hidePop();
            }
        });
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadMoreView is assigned later in init, but this listener only fires on a user
                // pull, after init has finished.
                loadMoreView.reload();
            }
        });
        adapter = new DefaultDynamicAdapter(getContext(), dataList, R.layout.app_default_list_render, new String[]{}, new int[]{});

        // The adapter and the loader receive the same dataList instance, so the rows the loader
        // puts into that list are the rows the adapter shows.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "暂无相关内容").createView());
        loadMoreView.init(refreshLayout);
    }

    /**
     * Chooses the detail screen from publishKind: "1" and "2" open ContentInfoActivity, "4" opens
     * NewsInfoActivity and "3" opens ShortVideoActivity2. Any other value opens nothing, and a
     * missing key throws NullPointerException at equals.
     */
    private void toDetail(Map<String, String> map) {
        String t = map.get("publishKind");
        if (t.equals("1")) {
            startActivity(putIntent(new Intent(getContext(), ContentInfoActivity.class), map));
        } else if (t.equals("4")) { //新闻
            startActivity(putIntent(new Intent(getContext(), NewsInfoActivity.class), map));
        } else if (t.equals("2")) {
            startActivity(putIntent(new Intent(getContext(), ContentInfoActivity.class), map));
        } else if (t.equals("3")) { //小视频
            startActivity(putIntent(new Intent(getContext(), ShortVideoActivity2.class), map));
        }
    }

    private void startActivity(Intent intent) {
        baseActivity.startActivity(intent);
    }

    /**
     * Copies every map entry into the intent as a String extra under the same key.
     */
    private Intent putIntent(Intent intent, Map<String, String> map) {
        for (String key : map.keySet()) {
            intent.putExtra(key, map.get(key));
        }
        return intent;
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("row", SysConstant.PAGE_LIMIT);
            // The server counts pages from one, so pageIndex 0 is sent as page "1" and pageIndex 2
            // as page "3".
            map.put("page", "" + (pageIndex + 1));

            map.put("userNo", data.get("userNo"));
            map.put("kind", "0");
            ActionResult result = HttpUtil.doPost("userPublish/getMyPublic.html", map);
            // The total count is taken only from the first page, so later pages cannot change it.
            if (pageIndex == 0) {
                loadMoreView.setDataCount(result.getTotal());
            }
            return result.getResultList();
        } catch (Exception ex) {
            // Any failure, including a missing userNo in data or a null result, ends here, and the
            // method returns an empty page.
            ex.printStackTrace();
        }
        return new ArrayList();
    }

    @Override
    public void notifyDataSet() {

    }
}
