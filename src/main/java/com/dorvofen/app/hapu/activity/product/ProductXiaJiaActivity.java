/*
 * Shows one product's details in a header, taken from the map returned by getIntentData, above a
 * two-column staggered grid of products loaded page by page from "product/myProductList.html" with
 * state "0". onCreate builds the header first, then hands the header, the shared dataList and the
 * grid to DefaultHaoWuRecycleAdapter2 and SmartRecycleLoadMoreView. getRecycleData serves each
 * page. For rows whose imgUrl is a video it swaps in a still image: a productImg entry with
 * urlType "1", or else a frame grabbed from the video and cached as a jpg in the temp path.
 */
package com.dorvofen.app.hapu.activity.product;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.PathUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.CustRecyclerView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartRecycleLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductXiaJiaActivity extends BaseActivity implements IRecycleData {
    CustRecyclerView listView;
    private SmartRefreshLayout refreshLayout;
    SmartRecycleLoadMoreView recycleLoadMoreView;

    DefaultHaoWuRecycleAdapter2 recycleAdapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    View headView;
    AsyncLoader loader;
    /**
     * Product map from the intent; initHeadView reads it, so it must be set before that call.
     */
    Map<String, String> data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_info_xia_jia);

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);

        data = getIntentData();
        listView = (CustRecyclerView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off; only the load-more view drives loading.
        refreshLayout.setEnableRefresh(false);

        // Inflated and filled before the adapter is built, because the adapter receives this
        // header view in its constructor.
        headView = getLayoutInflater().inflate(R.layout.product_info_xia_jia_head_view, null);
        initHeadView();
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recycleAdapter = new DefaultHaoWuRecycleAdapter2(listView, baseActivity, headView, dataList);
        // The adapter and this view share the same dataList instance, so rows it appends are what
        // the adapter shows.
        recycleLoadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, recycleAdapter, dataList);
        recycleLoadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.loadingContainer));
        recycleLoadMoreView.setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "未找到相关推荐商品").createView());
        // Called last, after the loading container and the empty view ("未找到相关推荐商品") are attached.
        recycleLoadMoreView.init(refreshLayout);
    }

    /**
     * 初始化头部
     */
    private void initHeadView() {
        // The logo is the first entry of the productImg JSON list; a null or empty list throws in
        // the try below and is swallowed, leaving the image untouched.
        ImageView imgProductLogo = headView.findViewById(R.id.imgProductLogo);
        List<Map<String, String>> imgList = ToolUtil.jsonToList(data.get("productImg"));

        try {
            loader.displayImage(imgList.get(0).get("url"), imgProductLogo);
        } catch (Exception e) {
        }


        setTextView(R.id.txtProductTitle, data.get("productName"), headView);
        setTextView(R.id.txtPrice, data.get("productPrice"), headView);
        setTextView(R.id.txtVisitCount, data.get("displayNum"), headView);
        setTextView(R.id.txtCollectNum2, data.get("collectNum"), headView);

        // A missing or unparseable productTransportPrice stays 0 and counts as no transport
        // charge: "0" or null shows txtBaoYou, while "5.00" parses to 5.0 and hides it.
        Double price = 0d;
        try {
            price = Double.parseDouble(data.get("productTransportPrice"));
        } catch (Exception e) {

        }

        if (price <= 0d) {
            headView.findViewById(R.id.txtBaoYou).setVisibility(View.VISIBLE);
        } else {
            headView.findViewById(R.id.txtBaoYou).setVisibility(View.GONE);
        }
    }

    @Override
    public List getRecycleData(int page) {
        try {
            Map<String, String> m = new HashMap<>();
            m.put("row", SysConstant.PAGE_LIMIT);
            m.put("page", (page + 1) + "");
            m.put("state", "0");

            ActionResult a = HttpUtil.doPost("product/myProductList.html", m);
            if (page == 0) {
                recycleLoadMoreView.setDataCount(a.getTotal());
            }

            // Inside this loop `data` is the row map, which shadows the intent map field of the
            // same name.
            for (Map<String, String> data : a.getResultList()) {
                if (MediaFile.isVideoFileType(data.get("imgUrl"))) {
                    data.put("isVideo", "1");
                    //视频，则获取封面作为图片
                    List<Map<String, String>> imgList = ToolUtil.jsonToList(data.get("productImg"));
                    // When productImg has entries, the first with urlType "1" becomes the image;
                    // if none matches, imgUrl keeps the video path.
                    if (imgList != null && imgList.size() > 0) {
                        for (Map<String, String> img : imgList) {
                            if (img.get("urlType").equals("1")) {
                                data.put("imgUrl", img.get("url"));
                                break;
                            }
                        }
                    } else {

                        File file = new File(data.get("imgUrl"));
                        // The cover is named after the video file plus ".jpg", for example "a.mp4"
                        // gives "a.mp4.jpg", so a cover saved earlier is reused instead of
                        // extracted again.
                        String coverName = file.getName() + ".jpg";

                        String coverPath = PathUtil.getTempPath();
                        File cover = new File(coverPath + coverName);
                        if (!cover.exists()) {
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            media.setDataSource(data.get("imgUrl"), new HashMap<String, String>());
                            // getFrameAtTime takes microseconds, so 1000 * 10000 = 10,000,000 asks
                            // for the sync frame nearest 10 seconds into the video.
                            Bitmap bitmap = media.getFrameAtTime(1000 * 10000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            media.release();
                            String savePath = ImageUtil.saveImage(getContext(), bitmap, coverPath, coverName, false);
                            data.put("imgUrl", savePath);
                        } else {
                            data.put("imgUrl", coverPath + coverName);
                        }
                    }

                }
            }

            // Rows were rewritten in place, so the returned list carries the isVideo flag and the
            // replaced imgUrl values.
            return a.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }


}
