package com.aliyun.svideo.recorder.bean;

import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;
import com.aliyun.svideosdk.mixrecorder.MixAudioSourceType;

/**
 * Stand-in for the Aliyun short-video recorder module: the recording's settings.
 */
public class AlivcRecordInputParam {
    private int resolutionMode;
    private int ratioMode;
    private int maxDuration;
    private int minDuration;
    private int gop;
    private int frame = 30;
    private VideoQuality videoQuality;
    private VideoCodecs videoCodec;
    private boolean useFlip;
    private RenderingMode renderingMode;
    private String videoOutputPath;

    public int getResolutionMode() {
        return resolutionMode;
    }

    public int getRatioMode() {
        return ratioMode;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public int getGop() {
        return gop;
    }

    public int getFrame() {
        return frame;
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public VideoCodecs getVideoCodec() {
        return videoCodec;
    }

    public String getVideoOutputPath() {
        return videoOutputPath;
    }

    public RenderingMode getmRenderingMode() {
        return renderingMode;
    }

    public boolean isUseFlip() {
        return useFlip;
    }

    public boolean isSvideoRace() {
        return renderingMode == RenderingMode.Race;
    }

    public static class Builder {
        private final AlivcRecordInputParam param = new AlivcRecordInputParam();

        public Builder setResolutionMode(int mode) {
            param.resolutionMode = mode;
            return this;
        }

        public Builder setRatioMode(int mode) {
            param.ratioMode = mode;
            return this;
        }

        public Builder setMaxDuration(int duration) {
            param.maxDuration = duration;
            return this;
        }

        public Builder setMinDuration(int duration) {
            param.minDuration = duration;
            return this;
        }

        public Builder setVideoQuality(VideoQuality quality) {
            param.videoQuality = quality;
            return this;
        }

        public Builder setGop(int gop) {
            param.gop = gop;
            return this;
        }

        public Builder setVideoCodec(VideoCodecs codec) {
            param.videoCodec = codec;
            return this;
        }

        public Builder setIsUseFlip(boolean flip) {
            param.useFlip = flip;
            return this;
        }

        public Builder setVideoRenderingMode(RenderingMode mode) {
            param.renderingMode = mode;
            return this;
        }

        public Builder setMixAudioSourceType(MixAudioSourceType type) {
            return this;
        }

        public Builder setMixBackgroundColor(int color) {
            return this;
        }

        public Builder setMixBackgroundImagePath(String path) {
            return this;
        }

        public Builder setMixBackgroundImageMode(int mode) {
            return this;
        }

        public Builder setMixVideoBorderParam(Object param) {
            return this;
        }

        public AlivcRecordInputParam build() {
            return param;
        }
    }
}
