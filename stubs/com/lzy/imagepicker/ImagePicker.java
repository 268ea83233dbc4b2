/*
 * One shared instance keeps the options; focusWidth and focusHeight are never read, whereas the
 * library sizes its crop frame with them.
 */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * Stand-in for the ImagePicker library: the options that ImageGridActivity reads.
 */
public class ImagePicker {
    private static final ImagePicker instance = new ImagePicker();

    boolean multiMode;
    boolean crop;
    boolean showCamera;
    ImageLoader imageLoader;
    int focusWidth;
    int focusHeight;
    int outPutX;
    int outPutY;

    public static ImagePicker getInstance() {
        return instance;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    /**
     * Centre-crops the image at path to outPutX:outPutY, scales it to that size and saves it in
     * dir; without crop, or without an output size, the path is returned as it is.
     */
    public String crop(String path, java.io.File dir) {
        // With no crop screen, this cuts the centre to the outPutX:outPutY ratio, and any failure
        // returns the original path.
        if (!crop || outPutX <= 0 || outPutY <= 0) {
            return path;
        }
        android.graphics.Bitmap source = android.graphics.BitmapFactory.decodeFile(path);
        if (source == null) {
            return path;
        }
        int width = source.getWidth();
        int height = Math.min(source.getHeight(), width * outPutY / outPutX);
        width = height * outPutX / outPutY;
        android.graphics.Bitmap cut = android.graphics.Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(cut, outPutX, outPutY, true);
        java.io.File out = new java.io.File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            java.io.FileOutputStream stream = new java.io.FileOutputStream(out);
            scaled.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            return out.getAbsolutePath();
        } catch (Exception e) {
            return path;
        }
    }
}
