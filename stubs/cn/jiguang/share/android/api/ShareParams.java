package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the JShare SDK: what a share carries.
 */
public class ShareParams {
    int shareType = Platform.SHARE_TEXT;
    String imagePath;
    Bitmap imageData;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }
}
