/*
 * Shows a two-column staggered grid of on-sale products for one city and kind, loaded page by page
 * and sorted by a selected tab. onCreate reads the title, city, kind and location from the intent
 * and shares dataList between the adapter and SmartRecycleLoadMoreView, which is given this
 * activity as the IRecycleData source for getRecycleData. Each tab handler sets orderBy and
 * condition, refreshes the list, and refreshTab repaints the highlight from those two fields.
 * getRecycleData also turns a video item's imgUrl into a still image, either a listed product
 * picture or a video frame cached as a JPEG in the temp directory.
 */
package com.dorvofen.app.hapu.activity.product;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.donkingliang.imageselector.utils.ImageUtil;
import com.donkingliang.imageselector.utils.MediaFile;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultHaoWuRecycleAdapter3;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.IRecycleData;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.PathUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.CoordRecycleView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartRecycleLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityProductSearchActivity extends BaseActivity implements IRecycleData {
    CoordRecycleView recycleView;
    DefaultHaoWuRecycleAdapter3 recycleAdapter;
    SmartRecycleLoadMoreView recycleLoadMoreView;
    /**
     * city, kind and location come from the intent and are sent unchanged with every page request.
     */
    String city="";
    String kind="0";
    String location="";
    /**
     * The same list object is held by the adapter and the load-more view.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Sent alongside orderBy; on the price tab it alternates between "2" and "1", which also picks
     * which arrow is lit.
     */
    String condition="";
    String orderBy="1";//排序规则(1:综合;2:价格,3:距离,4:最新)
    private SmartRefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_city_search_list);
        setTextView(R.id.txtTitle,getIntent().getStringExtra("kindName"));
        city=getIntent().getStringExtra("city");
        kind=getIntent().getStringExtra("kind");
        location=getIntent().getStringExtra("location");

        recycleView = (CoordRecycleView) findViewById(R.id.recycleView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh calls reload, while the tab handlers call refresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                recycleLoadMoreView.reload();
            }
        });
        recycleView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));//设置表格布局
        recycleAdapter = new DefaultHaoWuRecycleAdapter3(baseActivity, null,dataList);
        // Passing this as the IRecycleData source is what lets the load-more view call
        // getRecycleData for each page.
        recycleLoadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, recycleView, recycleAdapter, dataList);
        recycleLoadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.loadingContainer));
        recycleLoadMoreView.setNoDataView(new NoDataViewManager(getContext(),R.drawable.icon_no_data_02,"未找到相关内容").createView());
        recycleLoadMoreView.init(refreshLayout);
    }
    public void setZongHe(View v)
    {
        // The overall tab clears condition, so an empty string is sent.
        condition="";
        orderBy="1";
        recycleLoadMoreView.refresh();
        refreshTab();
    }
    public void setPrice(View v)
    {
        orderBy="2";
        // Repeated taps flip the value: from "" or "1" it becomes "2", and from "2" it becomes
        // "1". Two taps after the overall tab give "2", then "1".
        if(condition.equals("2"))
            condition="1";
        else
            condition="2";
        recycleLoadMoreView.refresh();
        refreshTab();
    }
    public void setJuLi(View v)
    {
        // Distance always sends condition "2" and latest always sends "1", no matter what was set
        // before.
        condition="2";
        orderBy="3";
        recycleLoadMoreView.refresh();
        refreshTab();
    }
    public void setZuiXin(View v)
    {
        condition="1";
        orderBy="4";
        recycleLoadMoreView.refresh();
        refreshTab();
    }
    private void refreshTab()
    {
        TextView txtTab1 = (TextView) findViewById(R.id.txtTab1);
        TextView txtTab2 = (TextView) findViewById(R.id.txtTab2);
        TextView txtTab3 = (TextView) findViewById(R.id.txtTab3);
        TextView txtTab4 = (TextView) findViewById(R.id.txtTab4);
        // All four tabs and both arrows are reset to gray first, so only the current choice ends
        // up highlighted.
        txtTab1.setTextColor(getResources().getColor(R.color.gray_text));
        txtTab2.setTextColor(getResources().getColor(R.color.gray_text));
        txtTab3.setTextColor(getResources().getColor(R.color.gray_text));
        txtTab4.setTextColor(getResources().getColor(R.color.gray_text));
        ImageView imgPrice1= (ImageView) findViewById(R.id.imgPrice1);
        ImageView imgPrice2= (ImageView) findViewById(R.id.imgPrice2);
        imgPrice1.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_top_gray_04));
        imgPrice2.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_gray_04));
        if(orderBy.equals("1"))
        {
            txtTab1.setTextColor(getResources().getColor(R.color.blue_text2));

        }
        else if(orderBy.equals("2"))
        {
            txtTab2.setTextColor(getResources().getColor(R.color.blue_text2));
            // A condition of "2" lights the up arrow; any other value, including "1", lights the
            // down arrow.
            if(condition.equals("2"))
            {
                imgPrice1.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_top_blue_04));
            }
            else
            {
                imgPrice2.setImageDrawable(getResources().getDrawable(R.drawable.icon_jiantou_bottom_blue_04));
            }
        }
        else if(orderBy.equals("3"))
        {
            txtTab3.setTextColor(getResources().getColor(R.color.blue_text2));
        }
        else if(orderBy.equals("4"))
        {
            txtTab4.setTextColor(getResources().getColor(R.color.blue_text2));
        }
    }
    @Override
    public List<Map<String, String>> getRecycleData(int index) {
        // index is zero-based, so index 0 requests page 1 and index 2 requests page 3.
        try {
            Map<String, String> postData = new HashMap<>();
            postData.put("row", SysConstant.PAGE_LIMIT);
            postData.put("page", (index + 1) + "");
            postData.put("city", city);
            postData.put("condition", condition);
            postData.put("kind", kind);
            postData.put("location", location);
            postData.put("orderBy", orderBy);
            // themeId is always sent as "0".
            postData.put("themeId", "0");
            ActionResult result = HttpUtil.doPost("index/onSellProductList.html", postData);
            // The total count is given to the load-more view only on the first page.
            if (index == 0) {
                recycleLoadMoreView.setDataCount(result.getTotal());
            }

            for (Map<String, String> item : result.getResultList()) {
                // Only items whose imgUrl is recognized as a video file are rewritten and flagged
                // with isVideo "1".
                if(MediaFile.isVideoFileType(item.get("imgUrl"))){
                    item.put("isVideo", "1");
                    // 视频封面：优先使用商品图片，否则截取视频帧缓存到本地
                    List<Map<String, String>> productImg = ToolUtil.jsonToList(item.get("productImg"));
                    // The first picture whose urlType is "1" replaces imgUrl; if none matches,
                    // imgUrl stays the video address.
                    if(productImg != null && productImg.size() > 0){
                        for (Map<String, String> img:productImg) {
                            if(img.get("urlType").equals("1")) {
                                item.put("imgUrl", img.get("url"));
                                break;
                            }
                        }
                    }else {
                        // The cache name is the last path segment plus ".jpg", so a URL ending in
                        // clip.mp4 maps to clip.mp4.jpg in the temp directory.
                        String fileName = new File(item.get("imgUrl")).getName()+".jpg";
                        String tempPath = PathUtil.getTempPath();
                        // An existing cached frame is reused without touching the network.
                        if(!new File(tempPath+fileName).exists()){
                            long size = 0;
                            try {
                                URL url = new URL(item.get("imgUrl"));
                                URLConnection conn = url.openConnection();
                                // A missing or non-numeric Content-Length makes parseLong throw,
                                // and the catch then sets size to 0.
                                size = Long.parseLong(conn.getHeaderField("Content-Length")) ;
                            } catch (Exception ex) {
                                size = 0;
                            }
                            // With size 0 no frame is taken and nothing is cached, so imgUrl keeps
                            // the video address and the next load tries again.
                            if(size > 0){
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(item.get("imgUrl"), new HashMap<String, String>());
                                // getFrameAtTime takes microseconds, so 10000000 asks for the
                                // frame at 10 seconds, and OPTION_CLOSEST_SYNC takes the nearest
                                // sync frame.
                                Bitmap bitmap=retriever.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                retriever.release();
                                String tempFile = ImageUtil.saveImage(getContext(), bitmap, tempPath, fileName, false);
                                item.put("imgUrl",tempFile);
                            }
                        }else{
                            item.put("imgUrl", tempPath+fileName);
                        }
                    }
                }
            }
            // The returned list holds the items with their imgUrl values rewritten.
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<Map<String, String>>();
        }
    }
}
