/*
 * Video model holding a video address and an image string; it is built empty or from a string map
 * handed to BaseModel, and each field's Bind annotation names its source key.
 */
package com.dorvofen.app.hapu.model;

import com.wm.lib.annotation.Bind;
import com.wm.lib.common.BaseModel;

import java.util.Map;

public class DynamicVideo extends BaseModel {
    public DynamicVideo() {
    }
    public DynamicVideo(Map<String,String> m){
        super(m);
    }
    @Bind("smdVideo")
    private String videoUrl;
    @Bind("smdImgs")
    private String smdImgs;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getSmdImgs() {
        return smdImgs;
    }

    public void setSmdImgs(String smdImgs) {
        this.smdImgs = smdImgs;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
