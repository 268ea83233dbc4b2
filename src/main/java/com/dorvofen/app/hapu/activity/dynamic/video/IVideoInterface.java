package com.dorvofen.app.hapu.activity.dynamic.video;

import com.aliyun.player.AliListPlayer;

/**
 * 视频播放器接口
 */
public interface IVideoInterface {
    /**
     * 获取播放器
     */
    AliListPlayer getPlayer();
}
