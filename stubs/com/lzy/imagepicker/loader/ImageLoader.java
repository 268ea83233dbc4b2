package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Stand-in for the ImagePicker library: how the picker shows an image file in a cell.
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
