/*
 * Shows a city product feed filtered by category, with a column of categories on the left and a
 * header above a two-column grid. onCreate fills the left column from ProductTypeCacheManager,
 * with a fixed entry of id "0" placed first, and wires SmartRefreshLayout and
 * SmartRecycleLoadMoreView to the shared dataList. Tapping a category sets kind, changes the
 * highlight, rebuilds the header and refreshes the feed. getRecycleData then fetches pages for
 * that city and kind, and gives video items a still image to show. openLeftMenu and hideLeftMenu
 * slide the column in and out by animating its left margin between -dp90 and 0.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView.cityView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.donkingliang.imageselector.utils.ImageUtil;
import com.donkingliang.imageselector.utils.MediaFile;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.adapter.DefaultHaoWuRecycleAdapter3;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.product.CityProductSearchActivity;
import com.dorvofen.app.hapu.cache.ProductTypeCacheManager;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.model.sys.LocationInfo;
import com.dorvofen.app.hapu.pub.SysConstant;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.PathUtil;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CoordRecycleView;
import com.dorvofen.app.hapu.view.NoDataViewManager;
import com.dorvofen.app.hapu.view.SmartRecycleLoadMoreView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityYouHuoView2 extends BaseView {

    private SmartRefreshLayout refreshLayout;
    SmartRecycleLoadMoreView recycleLoadMoreView;
    CoordRecycleView recycleView;
    DefaultHaoWuRecycleAdapter3 recycleAdapter;
    /**
     * One list instance shared by the adapter, the load-more view and the notify listener, so all
     * three see the same items.
     */
    List<Map<String, String>> dataList = new ArrayList<>();

    /**
     * Holds one row per category; each row's tag is its category map, which selectLeftView reads
     * back.
     */
    LinearLayout contentLeft;
    View headView;
    LocationInfo locationInfo;
    ProductTypeCacheManager cacheManager;
    BaseActivity baseActivity;
    AsyncLoader loader;

    public CityYouHuoView2(Context context) {
        super(context);
        this.baseActivity = (BaseActivity) context;
    }

    public CityYouHuoView2 setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
        return this;
    }

    /**
     * 90dp converted to pixels; it is the distance the left column slides, so it must be set
     * before either animation runs.
     */
    int dp90;

    @Override
    public void onCreate() {
        super.onCreate();
        dp90 = ToolUtil.dip2px(getContext(), 90);
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_city_you_huo_view2, this);
        contentLeft = findViewById(R.id.contentLeft);
        // Emptied so the column holds only the rows that refreshTab adds.
        contentLeft.removeAllViews();
        cacheManager = new ProductTypeCacheManager(baseActivity);
        cacheManager.getTypeList(new ProductTypeCacheManager.OnResultListener() {
            @Override
            public void onResult(List<Map<String, String>> list) {
                List<Map<String, String>> newList = new ArrayList<>();
                newList.add(ToolUtil.createMap(new String[]{"kindName", "id"}, new String[]{"推荐", "0"}));
                newList.addAll(list);
                refreshTab(newList);
            }
        });
        recycleView = findViewById(R.id.recycleView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // 通过该接口实现，再下拉时关闭下拉刷新
        refreshLayout.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset,
                                       int headerHeight, int maxDragHeight) {
                // Only drags made with a finger are cut off; header moves that are not drags are
                // left alone.
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh reloads the feed through the load-more view.
                recycleLoadMoreView.reload();
            }
        });
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        recycleView.setLayoutManager(gridLayoutManager);
        // Inflated with no parent, then given to the adapter as the grid's header; refreshHeadView
        // later fills it.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.app_default_city_haowu_head_view, null);
        recycleAdapter = new DefaultHaoWuRecycleAdapter3(baseActivity, headView, dataList);
        // Receives this view, whose getRecycleData override provides each page for dataList.
        recycleLoadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, recycleView, recycleAdapter, dataList);
        recycleLoadMoreView.setLoadingContainer((ViewGroup) findViewById(R.id.loadingContainer));
        recycleLoadMoreView
                .setNoDataView(new NoDataViewManager(getContext(), R.drawable.icon_no_data_02, "未找到相关内容").createView());
        // Called last, after the loading container and the no-data view have been set.
        recycleLoadMoreView.init(refreshLayout);
    }

    /**
     * Hides both header sections, then shows one: the block for kind "0", or a grid of the
     * sub-categories that the cache manager holds for the current kind.
     */
    private void refreshHeadView() {
        LinearLayout contentList = headView.findViewById(R.id.contentList);
        contentList.setVisibility(GONE);
        headView.findViewById(R.id.contentTuiJian).setVisibility(GONE);
        if (kind.equals("0")) {
            headView.findViewById(R.id.contentTuiJian).setVisibility(VISIBLE);
        } else {
            contentList.setVisibility(VISIBLE);
            contentList.removeAllViews();
            List<Map<String, String>> mapList = cacheManager.getListByType(kind);
            if (mapList != null && mapList.size() > 0) {
                ViewGroup contentLayout = null;
                for (int i = 0; i < mapList.size(); i++) {
                    Map<String, String> map = mapList.get(i);
                    // four sub-categories per row
                    int j = i % 4;
                    // Each fourth item starts a new row whose four slots begin INVISIBLE, so a
                    // short last row keeps its spacing: 6 sub-categories fill row one and the
                    // first two slots of row two.
                    if (j == 0) {
                        contentLayout = (ViewGroup) LayoutInflater.from(getContext())
                                .inflate(R.layout.app_default_city_haowu_head_item_view, null);
                        contentList.addView(contentLayout);
                        // The row is added to the list first; then contentLayout is pointed at its
                        // inner "content" group, whose children are the four slots.
                        contentLayout = contentLayout.findViewById(R.id.content);
                        contentLayout.getChildAt(0).setVisibility(INVISIBLE);
                        contentLayout.getChildAt(1).setVisibility(INVISIBLE);
                        contentLayout.getChildAt(2).setVisibility(INVISIBLE);
                        contentLayout.getChildAt(3).setVisibility(INVISIBLE);
                    }
                    View view = contentLayout.getChildAt(j);
                    view.setVisibility(VISIBLE);
                    view.setClickable(true);
                    // Opens CityProductSearchActivity with the city and the sub-category's id and
                    // name; location is added as "lat,lng" (e.g. "31.2,121.5") only when lat is
                    // non-null and greater than 0.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), CityProductSearchActivity.class);
                            intent.putExtra("city", locationInfo.getCity());
                            intent.putExtra("kind", map.get("id"));
                            intent.putExtra("kindName", map.get("kindName"));
                            if (locationInfo.getLat() != null && locationInfo.getLat() > 0) {
                                intent.putExtra("location", locationInfo.getLat() + "," + locationInfo.getLng());
                            }
                            baseActivity.startActivity(intent);
                        }
                    });
                    ImageView imgIcon = view.findViewById(R.id.imgIcon);
                    TextView txtDesc = view.findViewById(R.id.txtDesc);
                    loader.displayImage(map.get("img"), imgIcon);
                    txtDesc.setText(map.get("kindName"));
                }
            }
        }
    }

    /**
     * True while the open animation runs, so a second call during it does nothing.
     */
    boolean isOpen = false;

    public void openLeftMenu() {
        if (!isOpen && contentLeft.getVisibility() != VISIBLE) {
            isOpen = true;
            contentLeft.setVisibility(VISIBLE);
            // Slides the left margin from -dp90 to 0 over 250 ms; the view is made VISIBLE first
            // so the slide can be seen.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(-dp90, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int vLeft = (int) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLeft
                            .getLayoutParams();
                    layoutParams.leftMargin = vLeft;
                    contentLeft.setLayoutParams(layoutParams);
                    // The last frame reaches 0 and clears the flag, so the column can be opened
                    // again later.
                    if (vLeft == 0) {
                        isOpen = false;
                    }
                }
            });
            valueAnimator.setDuration(250);
            valueAnimator.start();
        }
    }

    /**
     * True while the hide animation runs, so a second call during it does nothing.
     */
    boolean isHide = false;

    public void hideLeftMenu() {
        if (!isHide && contentLeft.getVisibility() != GONE) {
            isHide = true;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -dp90);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int vLeft = (int) valueAnimator.getAnimatedValue();
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLeft
                            .getLayoutParams();
                    layoutParams.leftMargin = vLeft;
                    contentLeft.setLayoutParams(layoutParams);
                    // At the last frame the column is set GONE, which lets openLeftMenu's
                    // visibility check pass the next time.
                    if (vLeft == -dp90) {
                        contentLeft.setVisibility(GONE);
                        isHide = false;
                    }
                }
            });
            valueAnimator.setDuration(250);
            valueAnimator.start();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Guards against a refresh that comes before onCreate has built the load-more view.
        if (recycleLoadMoreView != null) {
            recycleLoadMoreView.refresh();
        }
    }

    /**
     * Id of the selected category, "0" at start; getRecycleData and refreshHeadView both read it.
     */
    String kind = "0";

    /**
     * Adds one tagged, clickable row per category; a null or empty list adds no rows and shows a
     * failure toast.
     */
    private void refreshTab(List<Map<String, String>> items) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                final Map<String, String> map = items.get(i);
                View view = baseActivity.getLayoutInflater().inflate(R.layout.app_default_city_you_huo_left_item, null);
                ImageView imgIcon = view.findViewById(R.id.imgIcon);
                loader.displayImage(map.get("img"), imgIcon);
                baseActivity.setTextView(R.id.txtDesc, map.get("kindName"), view);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectLeftView(map);
                        // kind has to be set before refreshHeadView and refresh, because both of
                        // them read it.
                        kind = map.get("id");
                        refreshHeadView();
                        recycleLoadMoreView.refresh();
                    }
                });
                view.setTag(map);
                contentLeft.addView(view);
            }
        } else {
            baseActivity.showToast("获取商品分类信息失败");
        }
    }

    /**
     * Sets every row to the green background, then sets white on each row whose tag id equals the
     * selected id; returns the last matching index, or 0 if none matches.
     */
    private int selectLeftView(Map<String, String> selectMap) {
        int ret = 0;
        for (int i = 0; i < contentLeft.getChildCount(); i++) {
            View child = contentLeft.getChildAt(i);
            child.setBackgroundColor(baseActivity.getResources().getColor(R.color.cpb_green));
            Map<String, String> map = (Map<String, String>) child.getTag();
            if (map.get("id").equals(selectMap.get("id"))) {
                child.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
                ret = i;
            }
        }
        return ret;
    }

    @Override
    public List getRecycleData(int currentPage) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("row", SysConstant.PAGE_LIMIT);
            params.put("page", (currentPage + 1) + "");
            params.put("city", locationInfo.getCity());
            params.put("kind", kind);
            ActionResult actionResult = HttpUtil.doPost("index/onSellProductList.html", params);
            if (currentPage == 0) {
                recycleLoadMoreView.setDataCount(actionResult.getTotal());
            }
            // For videos use a cover image from productImg, otherwise extract a frame as thumbnail
            for (Map<String, String> map : actionResult.getResultList()) {
                // Video items are marked with isVideo "1" so the adapter can tell them apart.
                if (MediaFile.isVideoFileType(map.get("imgUrl"))) {
                    map.put("isVideo", "1");
                    List<Map<String, String>> productImg = ToolUtil.jsonToList(map.get("productImg"));
                    if (productImg != null && productImg.size() > 0) {
                        for (Map<String, String> imgMap : productImg) {
                            // The first productImg entry with urlType "1" becomes the image URL;
                            // if no entry matches, imgUrl keeps the video URL.
                            if (imgMap.get("urlType").equals("1")) {
                                map.put("imgUrl", (String) imgMap.get("url"));
                                break;
                            }
                        }
                    } else {
                        // The cached frame is named after the video file plus ".jpg" ("a.mp4"
                        // gives "a.mp4.jpg") in the temp path, so the same video is extracted only
                        // once.
                        String fileName = new File(map.get("imgUrl")).getName();
                        fileName += ".jpg";
                        String outPutPath = PathUtil.getTempPath();
                        if (!(new File(outPutPath + fileName)).exists()) {
                            long length = 0;
                            try {
                                URL url = new URL(map.get("imgUrl"));
                                URLConnection conn = url.openConnection();
                                // Reads Content-Length as a probe; a missing header, a parse error
                                // or a connection failure all give 0, which skips extraction and
                                // leaves imgUrl as the video URL.
                                length = Long.parseLong(conn.getHeaderField("Content-Length"));
                            } catch (Exception e) {
                                length = 0;
                            }
                            if (length > 0) {
                                MediaMetadataRetriever media = new MediaMetadataRetriever();
                                HashMap<String, String> headers = new HashMap();
                                media.setDataSource(map.get("imgUrl"), headers);
                                // Takes the sync frame nearest to 10,000,000 microseconds, which
                                // is 10 seconds into the video.
                                Bitmap bitmap = media.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                media.release();
                                // The path returned by saveImage becomes the item's imgUrl.
                                outPutPath = ImageUtil.saveImage(getContext(), bitmap, outPutPath, fileName, false);
                                map.put("imgUrl", outPutPath);
                            }
                        } else {
                            map.put("imgUrl", outPutPath + fileName);
                        }
                    }
                }
            }
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            List<Map<String, String>> result = new ArrayList<>();
            return result;
        }
    }

    private OnNotifyListener onNotifyListener;

    /**
     * After the base notify, the whole shared dataList is passed to the listener, if one is set.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        if (onNotifyListener != null) {
            onNotifyListener.onNotify(dataList);
        }
    }

    public void setOnNotifyListener(OnNotifyListener onNotifyListener) {
        this.onNotifyListener = onNotifyListener;
    }

    /**
     * Callback that receives the current feed items each time the data set is notified.
     */
    public interface OnNotifyListener {
        void onNotify(List<Map<String, String>> items);
    }
}
