package com.aliyun.player.aliyunlistplayer.bean;

import java.util.Map;

/**
 * Stand-in for the Aliyun list-player demo module: one video of the list.
 */
public class VideoListBean {
    private String videoUrl;
    private String coverUrl;
    private String censorStatus;

    public VideoListBean(Map<String, String> data) {
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCensorStatus(String censorStatus) {
        this.censorStatus = censorStatus;
    }
}
