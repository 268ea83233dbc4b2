/*
 * Shows video package cards in a staggered RecyclerView grid, optionally preceded by a header view
 * that spans the full row. Whether headView is null decides everything else: with a header,
 * adapter position 0 is the header and every card sits one position later than its index in
 * dataList, so getItemViewType, getItemCount, onBindViewHolder and onViewAttachedToWindow all
 * branch on it. Binding fills in the video count and title, loads the first URL of packageImg, and
 * a click opens VideoPackageInfoActivity with the card's map attached through
 * BaseActivity.putIntent.
 */
package com.dorvofen.app.hapu.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.videoPackage.VideoPackageInfoActivity;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ImageLoaderListener;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频合集瀑布流list
 * Recycleview adapter
 */
public class VideoPackageStaggeredAdapter extends RecyclerView.Adapter<CustViewHolder> {
    /**
     * Each map holds one package; binding reads the keys totalVideoNum, packageTitle and
     * packageImg.
     */
    private List<Map<String, String>> dataList = new ArrayList();
    private BaseActivity baseActivity;
    View headView;
    /**
     * TYPE_HEADER is only returned while headView is non-null.
     */
    int TYPE_HEADER = 0, TYPE_ITEM = 1;
    RecyclerView recyclerView;
    AsyncLoader loader;
    int itemWidth = 0;
    int dp10;
    int dp70;


    public VideoPackageStaggeredAdapter(RecyclerView recyclerView, BaseActivity baseActivity, View head_view, List<Map<String, String>> videoList) {
        this.recyclerView = recyclerView;
        dp10 = ToolUtil.dip2px(baseActivity, 10);
        dp70 = ToolUtil.dip2px(baseActivity, 70);
        this.dataList = videoList;
        headView = head_view;
        this.baseActivity = baseActivity;
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        // Card width is half the screen width less 40dp; for example, a 1080px screen at density 3
        // gives (1080 - 120) / 2 = 480px.
        itemWidth = (ToolUtil.getScreentWidth(baseActivity)-ToolUtil.dip2px(baseActivity,40))/2;
    }

    public VideoPackageStaggeredAdapter(RecyclerView recyclerView, BaseActivity baseActivity, List<Map<String, String>> videoList) {
        // Builds the adapter without a header, so positions map straight onto dataList indexes.
        this(recyclerView, baseActivity, null, videoList);
    }

    @Override
    public CustViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The headView check keeps a stray TYPE_HEADER from wrapping a null view.
        if (headView != null && viewType == TYPE_HEADER) {
            return new VideoPackageStaggeredAdapter.HeadHolder(headView);
        }
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.adapter_video_package_staggered_list_render, parent, false);
        return new CustViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(CustViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // 头部在StaggeredGridLayoutManager中整行显示
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Only position 0 holds the header, and only when one was supplied; cards keep their
            // default single-column span.
            if (headView != null && holder.getLayoutPosition() == 0) {
                // 头部占据整行
                params.setFullSpan(true);
                holder.itemView.setLayoutParams(params);
            }

        }
    }

    @Override
    public void onBindViewHolder(CustViewHolder holder, int position) {

        // The header view is supplied ready-made, so there is nothing to bind.
        if (this.getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        if (headView != null) {
            // This subtracts the header slot, so adapter position 3 reads dataList index 2.
            position = position - 1;

        }
        View lay_dynamic_base_item_n = holder.itemView;
        final Map<String, String> map = dataList.get(position);
        ImageView imgIcon = lay_dynamic_base_item_n.findViewById(R.id.imgIcon);
        setTextView(R.id.txtVideoNum, map.get("totalVideoNum") +"个视频", lay_dynamic_base_item_n);
        setTextView(R.id.txtDesc, map.get("packageTitle"), lay_dynamic_base_item_n);
        // Only the first URL from splitUrl is loaded; the listener gets itemWidth, twice that, and
        // the image's parent view.
        loader.displayImage(ToolUtil.splitUrl(map.get("packageImg"))[0],
                imgIcon, new ImageLoaderListener(itemWidth, itemWidth*2, (View) imgIcon.getParent()));
        // The listener is set again on every bind, so a recycled view opens the map it currently
        // shows.
        lay_dynamic_base_item_n.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDetail(map);
            }
        });
    }

    private void toDetail(Map<String, String> map) {
        Intent intent = new Intent(getContext(), VideoPackageInfoActivity.class);
        startActivity(baseActivity.putIntent(intent,map));
    }


    @Override
    public int getItemViewType(int position) {
        if (headView != null) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {

        if (headView != null) {
            // The extra slot is the header.
            return dataList.size() + 1;
        }
        return dataList.size();
    }


    /**
     * Gives the header its own holder type and adds no behaviour of its own.
     */
    class HeadHolder extends CustViewHolder {
        public HeadHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * The helpers below delegate to the owning BaseActivity.
     */
    private void setTextView(int id, String content, View v) {
        baseActivity.setTextView(id, content, v);
    }


    private void startActivity(Intent intent) {
        baseActivity.startActivity(intent);
    }

    private void showToast(String msg) {
        baseActivity.showToast(msg);
    }

    private Context getContext() {
        return baseActivity;
    }


}
