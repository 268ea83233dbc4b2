/*
 * Binds post rows for a RecyclerView. Each row shows the author's name and image, the post title,
 * the first post image, and badges chosen by publishKind; a tap opens a detail screen, also chosen
 * by publishKind. The row list is the caller's own list object, so whatever the caller puts in it
 * is what getItemCount and onBindViewHolder read once the adapter is notified. Images load through
 * loaderImage, and navigation goes through the BaseActivity passed in.
 */
package com.dorvofen.app.hapu.activity.qq.info;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.content.ContentInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.news.NewsInfoActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.ShortVideoActivity2;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QQInfoDefaultRecycleAdapter extends RecyclerView.Adapter<QQInfoDefaultRecycleAdapter.ViewHolder> {
    int space = 0;
    AsyncLoader loaderImage = null;
    AsyncLoader loader = null;
    private List<Map<String, String>> dataList = new ArrayList<>();
    int itemWidth = 0;
    private BaseActivity baseActivity;
    RequestOptions options;

    public QQInfoDefaultRecycleAdapter(BaseActivity baseActivity, List<Map<String, String>> dataList) {
        super();
        space = ToolUtil.dip2px(baseActivity, 10);
        this.baseActivity = baseActivity;
        // Stored as is, not copied; DefaultListView passes its dataList2 here.
        this.dataList = dataList;
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, 3);
        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        itemWidth = (ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity, 40)) / 2;
        options = new RequestOptions()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.NONE);   //不缓存磁盘，直接读取网络图片
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(baseActivity).inflate(R.layout.qq_info_default_list_view_render, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows are string maps, and the keys read are publishTitle, userName, userImg, publishImg
        // and publishKind.
        final Map<String, String> item = dataList.get(position);
        View v = holder.itemView;

        baseActivity.setTextView(R.id.txtContent, item.get("publishTitle"), v);
        baseActivity.setTextView(R.id.txtNickName, item.get("userName"), v);
        baseActivity.setTextView(R.id.txtContent, item.get("publishTitle"), v);

        ImageView imgHead = v.findViewById(R.id.imgHead);
        loaderImage.displayImage(item.get("userImg"), imgHead);

        ImageView imgIcon = v.findViewById(R.id.imgIcon);
        // Only the first image of publishImg is shown, resized to 200px wide through an OSS
        // parameter. A missing image shows the default image.
        try {
            loaderImage.displayImage(ToolUtil.splitUrl(item.get("publishImg"))[0] + "?x-oss-process=image/resize,w_200", imgIcon);
        } catch (Exception ex) {
            imgIcon.setImageResource(R.drawable.default_image_01);
        }
        String publishKind = item.get("publishKind");

        // Both badges are hidden first because holders are reused; otherwise a row could keep the
        // video badge of a post that was bound to the holder earlier.
        v.findViewById(R.id.viewVideo).setVisibility(View.GONE);
        v.findViewById(R.id.contentImage).setVisibility(View.GONE);

        // Kinds 1 and 4 keep both badges hidden, 2 shows contentImage, 3 shows contentImage and
        // viewVideo, and any other kind keeps both hidden.
        if (publishKind.equals("1") || publishKind.equals("4")) {
        } else if (publishKind.equals("2")) {
            v.findViewById(R.id.contentImage).setVisibility(View.VISIBLE);//图文
        } else if (publishKind.equals("3")) {
            v.findViewById(R.id.contentImage).setVisibility(View.VISIBLE);
            v.findViewById(R.id.viewVideo).setVisibility(View.VISIBLE);//视频
        }

        // Set on every bind, so the listener always captures the row now shown and not one from an
        // earlier binding of this holder.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetail(item);
            }
        });
    }

    private void toDetail(Map<String, String> dataRow) {
        // Kinds 1 and 2 open ContentInfoActivity, 4 opens NewsInfoActivity, 3 opens
        // ShortVideoActivity2, and other kinds open nothing. The whole row map goes into the
        // intent through putIntent.
        String kind = dataRow.get("publishKind");
        if (kind.equals("1")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);//动态
            startActivity(baseActivity.putIntent(intent, dataRow));
        } else if (kind.equals("4")) {
            Intent intent = new Intent(getContext(), NewsInfoActivity.class);
            startActivity(baseActivity.putIntent(intent, dataRow));
        } else if (kind.equals("2")) {
            Intent intent = new Intent(getContext(), ContentInfoActivity.class);//图文
            startActivity(baseActivity.putIntent(intent, dataRow));
        } else if (kind.equals("3")) {
            Intent intent = new Intent(getContext(), ShortVideoActivity2.class);//视频
            startActivity(baseActivity.putIntent(intent, dataRow));
        }
    }

    private void startActivity(Intent intent) {
        // Started from the activity, since the adapter has no context of its own.
        this.baseActivity.startActivity(intent);
    }

    private Context getContext() {
        return baseActivity;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Keeps the inflated row, and binding looks up its children by id on each call instead of
     * caching them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
