/*
 * Sizes a view's height to match a loaded image's aspect ratio at a fixed width, with an optional
 * cap. onLoadingComplete is the only callback with code. It writes the height to the view given to
 * the constructor or, when none was given, to the view the loader passes in.
 */
package com.dorvofen.app.hapu.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderListener implements ImageLoadingListener {
    int itemWidth;
    View view;
    /**
     * Zero or less means no cap.
     */
    int maxHeight = 0;

    public ImageLoaderListener(int itemWidth, int maxHeight, View view) {
        this.itemWidth = itemWidth;
        this.maxHeight = maxHeight;
        this.view = view;
    }

    public ImageLoaderListener(int itemWidth, View view) {
        this.itemWidth = itemWidth;
        this.view = view;
    }

    public ImageLoaderListener(int itemWidth, int maxHeight) {
        this.itemWidth = itemWidth;
        this.maxHeight = maxHeight;
    }

    public ImageLoaderListener(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (this.view != null) {
            // Integer arithmetic truncates. An itemWidth of 300 with a 600-by-400 image gives
            // 300*400/600 = 200, and with maxHeight 150 the result becomes 150.
            int height = itemWidth * loadedImage.getHeight() / loadedImage.getWidth();
            if (maxHeight > 0 && height > maxHeight) {
                height = maxHeight;
            }
            // Only the height in the layout params changes, and the width is left as it is.
            this.view.getLayoutParams().height = height;
        } else {
            int height = itemWidth * loadedImage.getHeight() / loadedImage.getWidth();
            if (maxHeight > 0 && height > maxHeight) {
                height = maxHeight;
            }
            view.getLayoutParams().height = height;
        }


    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

}
