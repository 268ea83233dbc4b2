/*
 * Lists the current user's products in a two-column staggered grid that loads page by page through
 * SmartRecycleLoadMoreView. onCreate inflates the layout, disables pull-to-refresh and connects
 * the adapter and the loader to the shared dataList. The loader calls back into this IRecycleData
 * implementation: getRecycleData fetches a page from the server and replaces the image of each
 * video product with a still cover before the rows are shown. onRefresh and getRecycleData rely on
 * onCreate having created the loader first.
 */
package com.dorvofen.app.hapu.activity.product.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.donkingliang.imageselector.utils.ImageUtil;
import com.donkingliang.imageselector.utils.MediaFile;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultHaoWuRecycleAdapter2;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.IRecycleData;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.PathUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CoordRecycleView;
import com.dorvofen.app.hapu.view.CustNestedScrollView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartRecycleLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductView extends BaseView implements IRecycleData {

    private SmartRefreshLayout refreshLayout;
    CoordRecycleView recycleView;
    BaseActivity baseActivity;
    SmartRecycleLoadMoreView recycleLoadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();
    DefaultHaoWuRecycleAdapter2 recycleAdapter;

    public ProductView(Context context) {
        super(context);
        // The context must be a BaseActivity; any other context throws ClassCastException here.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_city_haowu_view, this);
        CustNestedScrollView scrollView = findViewById(R.id.scrollView);
        // Any scroll of the outer scroll view hides the menu that the adapter may be showing.
        scrollView.setOnScrollChangeListener(new CustNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(CustNestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                recycleAdapter.hideMenu();
            }
        });
        recycleView = findViewById(R.id.recycleView);
        //刷新视图
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            // 手势拉动下拉过程中发生监听回调
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                //拖动时立即收起已拉出的头部
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        recycleView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recycleAdapter = new DefaultHaoWuRecycleAdapter2(recycleView, baseActivity, dataList);
        // dataList is shared by the adapter and the loader, which fills it with the pages returned
        // by getRecycleData.
        recycleLoadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, recycleView, recycleAdapter, dataList);
        recycleLoadMoreView.setLoadingContainer(findViewById(R.id.loadingContainer));
        recycleLoadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "您尚未发布有货").createView());
        recycleLoadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The null check covers an onRefresh that arrives before onCreate has created the loader.
        if (recycleLoadMoreView != null) {
            recycleLoadMoreView.refresh();
        }
    }

    @Override
    public void notifyDataSet() {
        baseActivity.notifyDataSet();
    }

    @Override
    public List getRecycleData(int page) {
        try {
            Map<String, String> param = new HashMap<>();
            // The loader counts pages from 0 and the server counts from 1, so page 0 requests "1".
            param.put("row", SysConstant.PAGE_LIMIT);
            param.put("page", "" + (page + 1));
            param.put("state", "0");

            ActionResult actionResult = HttpUtil.doPost("product/myProductList.html", param);
            // The total count is only recorded for the first page, and the loader keeps it for
            // later pages.
            if (page == 0) {
                recycleLoadMoreView.setDataCount(actionResult.getTotal());
            }

            for (Map<String, String> item : actionResult.getResultList()) {
                // A video cover comes from the first productImg entry whose urlType is "1". With
                // no productImg, a frame is taken from the video and cached in the temp folder as
                // the file name plus ".jpg", so "x/abc.mp4" gives "abc.mp4.jpg".
                if (MediaFile.isVideoFileType(item.get("imgUrl"))) {
                    item.put("isVideo", "1");
                    List<Map<String, String>> productImg = ToolUtil.jsonToList(item.get("productImg"));
                    if (productImg != null && productImg.size() > 0) {
                        for (Map<String, String> itemImg : productImg) {
                            if (itemImg.get("urlType").equals("1")) {
                                item.put("imgUrl", itemImg.get("url"));
                                break;
                            }
                        }
                    } else {
                        String name = new File(item.get("imgUrl")).getName() + ".jpg";
                        String path = PathUtil.getTempPath();
                        // An existing cached frame is reused, so the video is only read once per
                        // file name.
                        if (!new File(path + name).exists()) {
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            // The overload with a headers map takes the value as a URL rather than
                            // a local path.
                            media.setDataSource(item.get("imgUrl"), new HashMap<String, String>());
                            Bitmap bitmap = media.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);//获取视频第10秒附近关键帧的Bitmap对象
                            media.release();
                            item.put("imgUrl", ImageUtil.saveImage(getContext(), bitmap, path, name, false));
                        } else {
                            item.put("imgUrl", path + name);
                        }
                    }
                }
            }

            // The items were changed in place above, so the returned list carries the updated
            // imgUrl values.
            return actionResult.getResultList();
        } catch (Exception e) {
            // Any failure, including a network error, returns an empty list for this page.
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
