package com.aliyun.svideosdk.common.struct.common;

/**
 * Stand-in for the Aliyun short-video SDK (a recorder device): recording quality.
 */
public enum VideoQuality {
    SSD, HD, SD, LD, PD, EPD
}
