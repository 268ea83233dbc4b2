/*
 * Shows a list of product maps in a RecyclerView, with an optional header view placed before the
 * data. When a header is given, getItemCount and getItemViewType reserve position 0 for it.
 * onBindViewHolder skips that slot and shifts later positions back by one to index dataList.
 * onViewAttachedToWindow stretches the header across every column of a staggered grid. Each
 * product row shows a title, a price and an image, or a video frame with a play marker, and a tap
 * opens ProductInfoActivity with all of the map's entries as extras.
 */
package com.dorvofen.app.hapu.activity.adapter;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.imageselector.utils.MediaFile;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.product.ProductInfoActivity;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ImageLoaderListener;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultHaoWuRecycleAdapter extends RecyclerView.Adapter {

    private BaseActivity baseActivity;
    AsyncLoader loaderImage = null;
    AsyncLoader loader = null;
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    int itemWidth = 0;
    int maxHeight =0;
    int TYPE_HEADER =0 ;
    int TYPE_ITEM = TYPE_HEADER+1;
    View headView ;

    RequestOptions options;
    public DefaultHaoWuRecycleAdapter(BaseActivity activity,View headView, List<Map<String, String>> list) {
        baseActivity = activity;
        dataList =list;
        this.headView = headView;
        loaderImage = new AsyncLoader(baseActivity,
                R.drawable.default_image_01,3);
        loader = new AsyncLoader(baseActivity,
                R.drawable.user_head_normal,
                true);
        // Two columns share the screen width minus 40dp; for example, a 1080px screen where 40dp
        // is 120px gives (1080 - 120) / 2 = 480px per item.
        itemWidth =( ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity,40))/2 ;
        // Integer division runs before the multiply, so 1080 / 3 * 2 = 720, and any remainder from
        // /3 is dropped first.
        maxHeight = ToolUtil.getScreentWidth(baseActivity) /3*2;
        options = new RequestOptions().override(SIZE_ORIGINAL,SIZE_ORIGINAL).diskCacheStrategy(DiskCacheStrategy.NONE);
    }
    public DefaultHaoWuRecycleAdapter(BaseActivity activity, List<Map<String, String>> list) {
        this(activity,null,list);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view is only returned when one exists; otherwise every view type inflates the
        // product row layout.
        if (headView!= null && viewType == TYPE_HEADER) {
            return new ViewHolder(headView);
        }
        return new ViewHolder(LayoutInflater.from(baseActivity).inflate(R.layout.app_default_city_haowu_list_view_render, parent, false));
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // the header occupies position 0, so shift to the data index
        if (headView != null) position = position -1;

        // The list is read directly with no bounds check, so getItemCount must stay in step with
        // dataList's size.
        final Map<String, String> item = dataList.get(position);
        baseActivity.setTextView(R.id.txtProductTitle,
                item.get("productDes"),
                holder.itemView);
        baseActivity.setTextView(R.id.txtPrice, "￥" + item.get("productPrice"),
                holder.itemView);
        ImageView img = (ImageView) holder.itemView.
                findViewById(R.id.imgLogo);
        // For video URLs, Glide draws the frame at 1,000,000 microseconds (one second),
        // center-cropped, and bypasses the memory cache while caching everything on disk.
        if (MediaFile.isVideoFileType(item.get("imgUrl"))) {
            RequestOptions options = new RequestOptions();
            options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).
                    frame(1000000).centerCrop();
            Glide.with(img).setDefaultRequestOptions(options).load(item.get("imgUrl"))
                    .into(img);
            loaderImage.displayImageWithFile(item.get("imgUrl"), img, new ImageLoaderListener(itemWidth, maxHeight));
            holder.itemView.findViewById(R.id.imgVideo).setVisibility(View.VISIBLE);
        } else {
            // Holders are recycled, so the play marker must be hidden explicitly, or a row that
            // once showed a video would keep it.
            holder.itemView.findViewById(R.id.imgVideo).setVisibility(View.GONE);
            loaderImage.displayImage(item.get("imgUrl"), img, new ImageLoaderListener(itemWidth, maxHeight));
        }
        // The listener is set again on every bind and captures the current map, so a recycled row
        // opens the product it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, ProductInfoActivity.class);
                for (String key : item.keySet()) {
                    intent.putExtra(key, item.get(key));
                }
                baseActivity.startActivity(intent);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // The full-span check applies only in a staggered grid with a header, and only at layout
        // position 0; other layout managers and items are left unchanged.
        if (layoutParams != null
                && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams
                && headView != null && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            params.setFullSpan(true);
            // The edited params are set back on the view so the new span setting is applied.
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is counted for the header.
        if (headView != null)
        return dataList.size() + 1;
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (headView != null) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }
        return TYPE_ITEM;
    }

    /**
     * Holds the root view only; children are looked up by id on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
