package com.aliyun.svideo.recorder.bean;

/**
 * Stand-in for the Aliyun short-video recorder module: the beauty renderer.
 */
public enum RenderingMode {
    FaceUnity, Race
}
