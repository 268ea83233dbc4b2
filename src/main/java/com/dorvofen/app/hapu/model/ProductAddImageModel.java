/*
 * Write-only holder for one product image or video entry; fields start at 0 or null and are set
 * one at a time, since this class exposes no getters.
 */
package com.dorvofen.app.hapu.model;

/**
 * 商品图片或视频，urlType 1 图片、2 视频；isMaster 1 为主图
 */
public class ProductAddImageModel {
    private int imgId;
    private String url;
    private int urlType;
    private int isMaster;

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public void setIsMaster(int isMaster) {
        this.isMaster = isMaster;
    }
}
