/*
 * Shows images in one of three templates chosen by their count. One or two images sit side by side
 * in contentImage12, three form one image beside a column of two in contentImage3, and four or
 * more form one image beside three in contentImage4, with a "+N" label for any extra. initView
 * inflates the layout, looks up the templates and records the screen width as the default
 * maxWidth. Each refresh overload ends in the array form, which rewrites the URLs, hides all
 * templates, then shows and sizes one of them and loads its images through the given AsyncLoader.
 */
package com.dorvofen.app.hapu.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.List;

public class ImageDefaultContainer extends LinearLayout {
    LinearLayout contentImage12, contentImage3, contentImage4;
    TextView txtMore;
    /**
     * Each template size is computed from maxWidth minus dp35. maxWidth starts as the screen
     * width, and any refresh given a width other than -1 replaces it for later calls too.
     */
    int dp35, maxWidth;

    public ImageDefaultContainer(Context context) {
        super(context);
        initView();
    }

    public ImageDefaultContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImageDefaultContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        dp35 = ToolUtil.dip2px(getContext(), 35);
        maxWidth = ToolUtil.getScreentWidth((Activity) getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.public_image_default_container, this);

        contentImage12 = (LinearLayout) this.findViewById(R.id.contentImage12);
        contentImage3 = (LinearLayout) this.findViewById(R.id.contentImage3);
        contentImage4 = (LinearLayout) this.findViewById(R.id.contentImage4);
        txtMore = (TextView) this.findViewById(R.id.txtMore);
    }


    /**
     * -1 keeps the current maxWidth.
     */
    public void refresh(AsyncLoader asyncLoader, List<String> imgs) {
        refresh(asyncLoader, imgs, -1);
    }

    /**
     * The copy leaves the caller's list unchanged by the URL rewriting below; the list must not be
     * null, since its size is read first.
     */
    public void refresh(AsyncLoader asyncLoader, List<String> imgs, int maxWidth) {
        String[] imgsStr = new String[imgs.size()];
        for (int i = 0; i < imgs.size(); i++) {
            imgsStr[i] = imgs.get(i);
        }
        refresh(asyncLoader, imgsStr, maxWidth);
    }

    public void refresh(AsyncLoader asyncLoader, String[] imgs) {
        refresh(asyncLoader, imgs, -1);
    }

    public void refresh(AsyncLoader asyncLoader, String[] imgs, int maxWidth) {
        if (maxWidth != -1) {
            this.maxWidth = maxWidth;
        }
        // Each entry is rewritten in place with ToolUtil.getDealUrl, so a caller's array holds the
        // processed URLs afterwards.
        for (int i = 0; i < imgs.length; i++) {
            imgs[i] = ToolUtil.getDealUrl(imgs[i]);
        }

        // 隐藏子View
        contentImage12.setVisibility(View.GONE);
        contentImage3.setVisibility(View.GONE);
        ((View) contentImage4.getParent()).setVisibility(View.GONE);
        txtMore.setVisibility(View.GONE);


        // Every template and the label were hidden just above, so a reused view never keeps a
        // template from an earlier count; with no images the container itself goes away.
        if (imgs == null || imgs.length <= 0) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);
        // 根据图片个数判断模板
        if (imgs.length == 1) {
            // 一行两个的模板
            contentImage12.setVisibility(View.VISIBLE);
            // One image gets a square half-width cell, and the second slot is hidden. For example,
            // maxWidth 1080 with dp35 at 105 gives a base of 975, so the cell is 487 by 487.
            contentImage12.getLayoutParams().height = (this.maxWidth - dp35) / 2;
            // 设置具体图片
            ImageView img1 = (ImageView) contentImage12.getChildAt(0);
            ImageView img2 = (ImageView) contentImage12.getChildAt(1);
            img2.setVisibility(View.GONE);
            contentImage12.getLayoutParams().width = (this.maxWidth - dp35) / 2;

            asyncLoader.displayImage(imgs[0], img1);
        } else if (imgs.length == 2) {
            // 一行两个的模板
            contentImage12.setVisibility(View.VISIBLE);
            contentImage12.getLayoutParams().height = (this.maxWidth - dp35) / 2;
            // 设置具体图片
            ImageView img1 = (ImageView) contentImage12.getChildAt(0);
            ImageView img2 = (ImageView) contentImage12.getChildAt(1);
            img2.setVisibility(View.VISIBLE);
            // Two images keep the half-width height but span the full base width, so they make two
            // 487-wide cells within 975.
            contentImage12.getLayoutParams().width = this.maxWidth - dp35;

            asyncLoader.displayImage(imgs[0], img1);
            asyncLoader.displayImage(imgs[1], img2);
        } else if (imgs.length == 3) {
            // 左边一个 右边上下布局两个
            contentImage3.setVisibility(View.VISIBLE);
            // Three images get a block two thirds of the base high (975 / 3 * 2 = 650), with one
            // image on the left and the right column split into top and bottom.
            contentImage3.getLayoutParams().height = (this.maxWidth - dp35) / 3 * 2;
            // 设置图片
            LinearLayout rightImg = (LinearLayout) contentImage3.getChildAt(1);
            ImageView imgLeft = (ImageView) contentImage3.getChildAt(0);
            ImageView imgRightTop = (ImageView) rightImg.getChildAt(0);
            ImageView imgRightBottom = (ImageView) rightImg.getChildAt(1);

            asyncLoader.displayImage(imgs[0], imgLeft);
            asyncLoader.displayImage(imgs[1], imgRightTop);
            asyncLoader.displayImage(imgs[2], imgRightBottom);
        } else {
            ((View) contentImage4.getParent()).setVisibility(View.VISIBLE);
            ((View) contentImage4.getParent()).getLayoutParams().height = (this.maxWidth - dp35);
            // 左边一个 右边三个
            LinearLayout rightImg = (LinearLayout) contentImage4.getChildAt(1);
            // Four or more images use a square block as high as the base width; it is set on
            // contentImage4's parent, which is also the view hidden before. Only the first four
            // URLs are loaded.
            ImageView imgLeft = (ImageView) contentImage4.getChildAt(0);
            ImageView imgRightTop1 = (ImageView) rightImg.getChildAt(0);
            ImageView imgRightTop2 = (ImageView) rightImg.getChildAt(1);
            ImageView imgRightBottom = (ImageView) rightImg.getChildAt(2);

            asyncLoader.displayImage(imgs[0], imgLeft);
            asyncLoader.displayImage(imgs[1], imgRightTop1);
            asyncLoader.displayImage(imgs[2], imgRightTop2);
            asyncLoader.displayImage(imgs[3], imgRightBottom);
            //  更多
            if (imgs.length - 4 > 0) {
                // Images beyond the fourth are counted on the label rather than shown, so seven
                // images give "+3".
                txtMore.setVisibility(View.VISIBLE);
                txtMore.setText("+" + (imgs.length - 4));
            }
        }


    }
}
