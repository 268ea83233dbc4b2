/*
 * Shows a user's products that are on sale, in a two-column staggered grid inside a nested scroll
 * view. onCreate builds the grid, a DefaultHaoWuRecycleAdapter2 and a SmartRecycleLoadMoreView
 * that uses this view as its data source, so the loader calls getRecycleData for each page. Before
 * a page is returned, each entry whose image URL is a video is marked and given a still image.
 * That image is a cover from the product's image list, or else a frame taken from the video and
 * cached in the temp directory. userId must be set through setUserId before it can be sent.
 */
package com.dorvofen.app.hapu.activity.user.userPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.ViewGroup;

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
    CoordRecycleView recycleView;
    SmartRecycleLoadMoreView recycleLoadMoreView;
    DefaultHaoWuRecycleAdapter2 recycleAdapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    BaseActivity baseActivity;
    String userId;
    private SmartRefreshLayout refreshLayout;

    public ProductView(Context context) {
        super(context);
        // Requires a BaseActivity context; anything else fails this cast when the view is
        // constructed.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_city_haowu_view, this);
        CustNestedScrollView scrollView = (CustNestedScrollView) findViewById(R.id.scrollView);
        // Any scroll of the outer view closes an open item menu in the adapter.
        scrollView.setOnScrollChangeListener(new CustNestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(CustNestedScrollView view, int newX, int newY, int oldX, int oldY) {
                recycleAdapter.hideMenu();
            }
        });
        recycleView = (CoordRecycleView) findViewById(R.id.recycleView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is disabled; reloading goes through onRefresh instead.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // refresh is disabled here, so close the header as soon as it is dragged
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        final StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recycleView.setLayoutManager(mStaggeredGridLayoutManager);
        recycleAdapter = new DefaultHaoWuRecycleAdapter2(recycleView, baseActivity, dataList);
        // Passing this makes the loader call getRecycleData and notifyDataSet on this view.
        recycleLoadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, recycleView, recycleAdapter, dataList);
        recycleLoadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.loadingContainer));
        recycleLoadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "未找到相关内容").createView());
        recycleLoadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The loader is created only in onCreate, so earlier refresh calls are skipped here.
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
            Map<String, String> map = new HashMap<>();
            map.put("row", SysConstant.PAGE_LIMIT);
            // Page 0 from the loader is sent as "1" because the server counts from one.
            map.put("page", "" + (page + 1));
            map.put("userNo", userId);
            ActionResult result = HttpUtil.doPost("product/onSellProductList.html", map);
            if (page == 0) {
                // The total count is taken from the first page only, which is enough for the
                // loader to know when to stop.
                recycleLoadMoreView.setDataCount(result.getTotal());
            }
            // Entries are changed in place, and this same list is what gets returned.
            for (Map<String, String> map1 : result.getResultList()) {
                if (MediaFile.isVideoFileType(map1.get("imgUrl"))) {
                    // Flags the entry as a video before imgUrl is replaced with a still image,
                    // because the URL can no longer show that afterwards.
                    map1.put("isVideo", "1");
                    List<Map<String, String>> videoList = ToolUtil.jsonToList(map1.get("productImg"));
                    if (videoList != null && videoList.size() > 0) {
                        // use the first cover image of the product as thumbnail
                        for (Map<String, String> videoMap : videoList) {
                            // The first entry with urlType "1" becomes imgUrl. An entry with no
                            // urlType throws here, and the outer catch then discards the whole
                            // page.
                            if (videoMap.get("urlType").equals("1")) {
                                map1.put("imgUrl", videoMap.get("url"));
                                break;
                            }
                        }
                    } else {
                        // no cover image: extract a frame from the video and cache it
                        File file = new File(map1.get("imgUrl"));
                        String fileName = file.getName() + ".jpg";
                        String path = PathUtil.getTempPath();
                        File imageFile = new File(path + fileName);
                        if (!imageFile.exists()) {
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            // The URL is opened with an empty header map, the form of
                            // setDataSource used for remote sources.
                            media.setDataSource(map1.get("imgUrl"), new HashMap());
                            // getFrameAtTime takes microseconds, so 1000 * 10000 is 10,000,000 µs,
                            // the sync frame nearest the 10-second mark.
                            long time = 1000 * 10000L;
                            Bitmap frameBitmap = media.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            // The retriever is released as soon as the frame is taken, before the
                            // image is written to disk.
                            media.release();
                            fileName = ImageUtil.saveImage(getContext(), frameBitmap, path, fileName, false);
                            // The value that saveImage returns becomes the entry's image, which is
                            // why fileName is overwritten.
                            map1.put("imgUrl", fileName);
                        } else {
                            map1.put("imgUrl", path + fileName);
                        }
                    }
                }
            }
            // A failure anywhere in the request or the video handling gives the loader an empty
            // list through the catch below.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Returns this for chaining; the value is read on each request, not once.
     */
    public ProductView setUserId(String id) {
        userId = id;
        return this;
    }
}
