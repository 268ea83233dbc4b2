package com.aliyun.player;

/**
 * Stand-in for the Aliyun player SDK (a video device): the player's events.
 */
public interface IPlayer {
    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }
}
