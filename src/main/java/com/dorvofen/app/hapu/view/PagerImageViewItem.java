/*
 * One page of an image carousel: a single ImageView that fills the page, centre-cropped, and is
 * loaded from a URL.
 */
package com.dorvofen.app.hapu.view;

import android.app.Activity;
import android.widget.ImageView;

import com.dorvofen.app.hapu.util.AsyncLoader;

/**
 * 图片轮播的一页
 */
public class PagerImageViewItem extends BaseView {
    public ImageView imgIcon;
    private int index;

    public PagerImageViewItem(Activity context) {
        super(context);
        imgIcon = new ImageView(context);
        imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imgIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Loading is left to the given AsyncLoader; the page itself is returned so calls can be
     * chained.
     */
    public PagerImageViewItem setImage(AsyncLoader loader, String url) {
        loader.displayImage(url, imgIcon);
        return this;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
