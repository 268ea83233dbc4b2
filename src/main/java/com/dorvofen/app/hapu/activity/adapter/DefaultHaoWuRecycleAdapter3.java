/*
 * Binds a list of product records, each a string map, to rows of a RecyclerView, with an optional
 * header view placed at adapter position 0. The header shifts every data index by one, so
 * getItemCount, getItemViewType, onBindViewHolder and onViewAttachedToWindow all check headView
 * the same way. Each bound row shows title, price, creator avatar and name, a praise count and
 * icon, and an image. Tapping the praise area posts a praise or cancel request and updates the
 * same map held in dataList. Tapping the row opens ProductInfoActivity with every map entry copied
 * into the intent.
 */
package com.dorvofen.app.hapu.activity.adapter;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.main.MineActivity5;
import com.dorvofen.app.hapu.activity.product.ProductInfoActivity;
import com.dorvofen.app.hapu.model.sys.ActionResult;
import com.dorvofen.app.hapu.pub.OnHttpResultListener;
import com.dorvofen.app.hapu.task.network.HttpUtil;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ImageLoaderListener;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultHaoWuRecycleAdapter3 extends RecyclerView.Adapter {
    /**
     * Two loaders, each built with its own default drawable: loader for product images, loaderHead
     * for creator avatars.
     */
    AsyncLoader loader = null;
    AsyncLoader loaderHead = null;
    private BaseActivity baseActivity;
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    int itemWidth = 0;
    int maxHeight = 0;
    /**
     * Shared by all rows, so only one praise request runs at a time across the whole list.
     */
    boolean isPraiseing = false;
    RequestOptions options;
    View headView;
    /**
     * View type codes; TYPE_HEADER is returned only when a header view exists and the position is
     * 0.
     */
    int TYPE_HEADER = 0;
    int TYPE_ITEM = 1;

    public DefaultHaoWuRecycleAdapter3(BaseActivity activity, List<Map<String, String>> dataList) {
        this(activity, null, dataList);
    }
    public DefaultHaoWuRecycleAdapter3(BaseActivity activity, View headView, List<Map<String, String>> dataList) {
        this.baseActivity = activity;
        this.dataList = dataList;
        this.headView= headView;
        // Integer division runs before the multiply: a 1000 px screen gives 1000 / 3 = 333, then
        // 333 * 2 = 666 px as the image height cap.
        this.maxHeight = ToolUtil.getScreentWidth(baseActivity) / 3 * 2;
        loader = new AsyncLoader(activity, R.drawable.default_image_01, false);
        loaderHead = new AsyncLoader(activity, R.drawable.user_head_normal, true);

        // Half of the screen width left after 40 dp of margins; on a 1080 px screen, if dip2px
        // returns 120 px, each item is (1080 - 120) / 2 = 480 px wide.
        this.itemWidth = (ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(activity, 40)) / 2;
        options = new RequestOptions()
                .override(SIZE_ORIGINAL, SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The supplied header view is wrapped as is; every other row inflates the item layout
        // without attaching it, since RecyclerView adds it itself.
        if (headView != null && viewType == TYPE_HEADER) {
            return new ViewHolder(headView);
        } else {
            return new ViewHolder(LayoutInflater.from(baseActivity).inflate(R.layout.app_default_city_haowu_list_view_render3, parent,false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header has no data to bind, and without this return the shifted index below would be
        // used for it.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Skip the header row when indexing into the data list
        position = headView == null ? position :  position - 1;

        View convertView = holder.itemView;

        final Map<String, String> map = dataList.get(position);

        // Falls back to the description when the title fails ToolUtil.stringNotNull.
        if (ToolUtil.stringNotNull(map.get("productTitle"))) {
            setTextView(R.id.txtProductTitle, map.get("productTitle"), convertView);
        } else {
            setTextView(R.id.txtProductTitle, map.get("productDes"), convertView);
        }

        setTextView(R.id.txtPrice, "￥" + map.get("productPrice"), convertView);

        ImageView imgHead = (ImageView) convertView.findViewById(R.id.imgHead);

        loaderHead.displayImage(map.get("createUserImg"), imgHead);
        setTextView(R.id.txtNickName, map.get("createUserName"), convertView);
        setTextView(R.id.txtPraiseNum, map.get("praiseNum"), convertView);
        final ImageView imgPraise = (ImageView) convertView.findViewById(R.id.imgPraise);

        // Reset to GONE before the check because holders are recycled, so an icon shown for an
        // earlier video row would otherwise remain.
        convertView.findViewById(R.id.imgVideo).setVisibility(View.GONE);
        if (map.get("isVideo") != null && map.get("isVideo").equals("1")) {
            convertView.findViewById(R.id.imgVideo).setVisibility(View.VISIBLE);
        }


        convertView.findViewById(R.id.imgXiaJia).setVisibility(View.GONE);
        // A missing or non-numeric state leaves 0, which skips the block below entirely.
        int productState = 0;
        try {
            productState = Integer.parseInt(map.get("productState"));
        } catch (Exception ex) {
        }

        if (productState != 0) {
            // imgXiaJia shows only when the current user created the product and the state is
            // exactly 6.
            if (map.get("createUserNo") != null && map.get("createUserNo").equals(baseActivity.getCurrentUserId())) {
                if (productState == 6) {
                    convertView.findViewById(R.id.imgXiaJia).setVisibility(View.VISIBLE);
                }
            }
        }

        if (map.get("hasPraise") != null && map.get("hasPraise").equals("1")) {
            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_zise));

        } else {
            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));

        }

        View rela = convertView.findViewById(R.id.contentPraise);
        // The listener captures this row's map, so when the map is updated after a praise, the
        // next bind of this row reads the new hasPraise and praiseNum.
        rela.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                doPraise(map, v);

            }
        });

        final String imgUrl = map.get("imgUrl");

        final ImageView imgLogo = (ImageView) holder.itemView.findViewById(R.id.imgLogo);


        // A null URL is swapped for an empty path so the File can be built; a path that exists on
        // disk goes to displayImageWithFile, anything else to displayImage, both bounded by
        // itemWidth and maxHeight.
        File logoFile = new File(imgUrl == null ? "" : imgUrl);

        if (logoFile.exists()) {
            loader.displayImageWithFile(map.get("imgUrl"), imgLogo, new ImageLoaderListener(itemWidth, maxHeight));
        } else {
            loader.displayImage(imgUrl, imgLogo, new ImageLoaderListener(itemWidth, maxHeight));
        }


        holder.itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, ProductInfoActivity.class);
                // Every key of the row map becomes a string extra, with request code 100 for the
                // result.
                for (String key : map.keySet()) {
                    intent.putExtra(key, map.get(key));
                }
                baseActivity.startActivityForResult(intent, 100);
            }
        });

    }

    /**
     * Forwards a refresh only when the hosting activity is a MineActivity5; otherwise it does
     * nothing.
     */
    public void onRefresh() {
        if (baseActivity instanceof MineActivity5) {
            ((MineActivity5) baseActivity).onRefresh();
        }
    }

    /**
     * Chooses cancel or praise from the current hasPraise value, then updates the map and the
     * clicked view only when the server reports success.
     */
    private void doPraise(final Map<String, String> data, final View view) {

        if (isPraiseing) {
            return;
        }

        // Set before the request and cleared only inside the result callback, on success and
        // failure alike.
        isPraiseing = true;

        // view is the clicked praise area, so the icon and count are looked up inside it, not in
        // the whole row.
        final ImageView imgPraise = (ImageView) view.findViewById(R.id.imgPraise);


        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {

            Map<String, String> params = new HashMap<String, String>();
            params.put("productId", data.get("productId"));

            HttpUtil.doPost("userPraise/cancelPraiseProduct.html", params, new OnHttpResultListener() {

                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasPraise", "0");
                        // An unparsable count counts as 0; "12" becomes 11, and a count that would
                        // go below 0 is clamped to 0.
                        int praiseNum = 0;
                        try {
                            praiseNum = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception ex) {
                        }
                        praiseNum = praiseNum - 1;
                        if (praiseNum < 0) {
                            praiseNum = 0;
                        }
                        data.put("praiseNum", "" + praiseNum);
                        // The icon follows the value just stored, so after a cancel the gray icon
                        // is set.
                        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_zise));

                        } else {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));

                        }
                        setTextView(R.id.txtPraiseNum, data.get("praiseNum"), view);
                    } else {
                        // On failure the map is left unchanged and the server message is shown.
                        baseActivity.showToast(result.getMessage());
                    }
                    isPraiseing = false;
                }
            });
        } else {

            Map<String, String> params = new HashMap<String, String>();
            params.put("productId", data.get("productId"));

            HttpUtil.doPost("userPraise/praiseProduct.html", params, new OnHttpResultListener() {

                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        data.put("hasPraise", "1");
                        int praiseNum = 0;
                        try {
                            praiseNum = Integer.parseInt(data.get("praiseNum"));
                        } catch (Exception ex) {
                        }

                        // No upper clamp here: "12" becomes 13, and an unparsable count becomes 1.
                        praiseNum = praiseNum + 1;
                        data.put("praiseNum", "" + praiseNum);
                        if (data.get("hasPraise") != null && data.get("hasPraise").equals("1")) {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_zise));

                        } else {
                            imgPraise.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.icon_shandian_gray));
                        }
                        setTextView(R.id.txtPraiseNum, data.get("praiseNum"), view);

                    } else {
                        baseActivity.showToast(result.getMessage());
                    }
                    isPraiseing = false;

                }
            });

        }

    }

    /**
     * Delegates to the activity's helper with the row view that contains the target id.
     */
    private void setTextView(int identify, String text, View convertView) {
        baseActivity.setTextView(identify, text, convertView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // In a staggered grid the header at layout position 0 is made full-span so it stretches
        // across all columns instead of taking one column.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) lp;
            if (headView != null && holder.getLayoutPosition() == 0) {
                params.setFullSpan(true);
                holder.itemView.setLayoutParams(params);
            }
        }

    }

    @Override
    public int getItemCount() {
        if (headView != null) {
            // One extra position for the header; with 5 records, positions 0 through 5 exist and
            // position 3 binds dataList index 2.
            return dataList.size() + 1;
        } else {
            return dataList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (headView != null) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Holds the row view given at creation; lookups go through findViewById on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
