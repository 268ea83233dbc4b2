/*
 * Maps each upload kind to its storage folder prefix, so an object key can be built by appending a
 * file name to getFilePath(); for example PRODUCT_IMG gives "product/img/" followed by the name.
 */
package com.dorvofen.app.hapu.pub;

/**
 * OSS 上传目录，路径以 "/" 结尾
 */
public enum OssFolderEnum {
    USER_PORTRAIT("user/portrait/"),
    SOCIAL_INTRO("social/intro/"),
    HOMEPAGE_BACKGROUND("user/background/"),
    OPINION("opinion/"),
    ORDER_COMMENT_IMG("order/comment/"),
    SALES_RETURN("order/salesReturn/"),
    PUBLISH_IMG("publish/img/"),
    PUBLISH_VIDEO("publish/video/"),
    PUBLISH_VIDEO_COVER("publish/videoCover/"),
    PRODUCT_IMG("product/img/"),
    PRODUCT_VIDEO("product/video/"),
    PRODUCT_VIDEO_COVER("product/videoCover/");

    private final String filePath;

    OssFolderEnum(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
