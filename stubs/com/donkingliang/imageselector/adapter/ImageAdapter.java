package com.donkingliang.imageselector.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.entry.Image;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the ImageSelector library: a grid of images that are ticked and unticked by a tap,
 * up to maxCount of them (a tap replaces the pick when single). A camera cell leads when the
 * folder uses the camera.
 */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final int maxCount;
    private final boolean isSingle;
    private ArrayList<Image> images = new ArrayList<Image>();
    private final ArrayList<Image> selectImages = new ArrayList<Image>();
    private boolean useCamera;
    private OnImageSelectListener onImageSelectListener;
    private OnItemClickListener onItemClickListener;

    public interface OnImageSelectListener {
        void OnImageSelect(Image image, boolean isSelect, int selectCount);
    }

    public interface OnItemClickListener {
        void OnItemClick(Image image, int position);

        void OnCameraClick();
    }

    /**
     * isViewImage is ignored in this stub, where a tap both toggles the image and reports the
     * click; in ImageSelector's adapter it decides which of those two a tap does.
     */
    public ImageAdapter(Context context, int maxCount, boolean isSingle, boolean isViewImage) {
        this.context = context;
        this.maxCount = maxCount;
        this.isSingle = isSingle;
    }

    public void setPreviewFlag(boolean preview) {
    }

    public void setOnImageSelectListener(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ArrayList<Image> getSelectImages() {
        return selectImages;
    }

    public void refresh(ArrayList<Image> images, boolean useCamera) {
        this.images = images;
        this.useCamera = useCamera;
        notifyDataSetChanged();
    }

    /**
     * Ticks the images of the current folder whose paths are given.
     */
    public void setSelectedImages(ArrayList<String> paths) {
        for (Image image : images) {
            if (paths.contains(image.getPath()) && !selectImages.contains(image) && selectImages.size() < maxCount) {
                selectImages.add(image);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images.size() + (useCamera ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context);
        int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView mark = new TextView(context);
        mark.setTextColor(Color.WHITE);
        mark.setGravity(Gravity.CENTER);
        cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FrameLayout cell = (FrameLayout) holder.itemView;
        ImageView imageView = (ImageView) cell.getChildAt(0);
        TextView mark = (TextView) cell.getChildAt(1);
        if (useCamera && position == 0) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundColor(Color.DKGRAY);
            mark.setText("拍照");
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnCameraClick();
                    }
                }
            });
            return;
        }
        final Image image = images.get(useCamera ? position - 1 : position);
        Glide.with(context).load(Uri.fromFile(new File(image.getPath()))).into(imageView);
        int index = selectImages.indexOf(image);
        mark.setText(index >= 0 ? "✓" + (index + 1) : "");
        mark.setBackgroundColor(index >= 0 ? 0xFF2F80ED : 0x66000000);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(image);
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(image, holder.getAdapterPosition());
                }
            }
        });
    }

    private void toggle(Image image) {
        boolean select;
        if (selectImages.contains(image)) {
            selectImages.remove(image);
            select = false;
        } else if (isSingle) {
            selectImages.clear();
            selectImages.add(image);
            select = true;
        } else if (selectImages.size() < maxCount) {
            selectImages.add(image);
            select = true;
        } else {
            return;
        }
        notifyDataSetChanged();
        if (onImageSelectListener != null) {
            onImageSelectListener.OnImageSelect(image, select, selectImages.size());
        }
    }
}
