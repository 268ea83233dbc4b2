package com.donkingliang.imageselector.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the ImageSelector library: writes a bitmap as a JPEG file and returns its path,
 * or null when it cannot be written.
 */
public class ImageUtil {

    public static String saveImage(Context context, Bitmap bitmap, String path, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            if (recycle) {
                bitmap.recycle();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String saveImage(Context context, Bitmap bitmap, String dir, String name, boolean recycle) {
        return saveImage(context, bitmap, dir + name, recycle);
    }
}
