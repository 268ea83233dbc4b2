package com.aliyun.player.nativeclass;

/**
 * Stand-in for the Aliyun player SDK: the player's settings.
 */
public class PlayerConfig {
    public boolean mClearFrameWhenStop;
}
