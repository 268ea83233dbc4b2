package com.aliyun.svideosdk.mixrecorder;

/**
 * Stand-in for the Aliyun short-video SDK: which sound a mixed recording keeps.
 */
public enum MixAudioSourceType {
    Original, Mute, Both
}
