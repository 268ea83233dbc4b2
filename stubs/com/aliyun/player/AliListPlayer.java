package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.nativeclass.PlayerConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Aliyun list player (a video device): keeps its sources by key and reports
 * states; it decodes and draws nothing. moveTo a known key with a URL prepares that source
 * (onPrepared), and playback that starts reports its first frame (onRenderingStart), on the main
 * thread.
 */
public class AliListPlayer {
    public static final int IDLE = 0, PREPARED = 2, STARTED = 3, PAUSED = 4, STOPPED = 5, RELEASED = 7;

    private final Map<String, String> sources = new HashMap<String, String>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerConfig config = new PlayerConfig();
    private IPlayer.OnPreparedListener onPreparedListener;
    private IPlayer.OnRenderingStartListener onRenderingStartListener;
    private String current;
    private int state = IDLE;
    private boolean autoPlay;
    private boolean loop;
    private int preloadCount;
    private Surface surface;

    AliListPlayer() {
    }

    public void addUrl(String url, String uid) {
        sources.put(uid, url);
    }

    public void moveTo(String uid) {
        if (sources.get(uid) == null || sources.get(uid).length() == 0) {
            return;
        }
        current = uid;
        // Marks PREPARED at once and posts onPrepared, whereas the SDK first loads the source
        // before reporting it prepared.
        state = PREPARED;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                if (autoPlay) {
                    start();
                }
            }
        });
    }

    public void start() {
        if (current == null || state == RELEASED || state == STARTED) {
            return;
        }
        state = STARTED;
        // Reports the first frame straight away inside start with nothing decoded, unlike the SDK,
        // which waits for a rendered frame.
        if (onRenderingStartListener != null) {
            onRenderingStartListener.onRenderingStart();
        }
    }

    public void pause() {
        if (state == STARTED) {
            state = PAUSED;
        }
    }

    public void stop() {
        state = STOPPED;
    }

    public void release() {
        state = RELEASED;
        sources.clear();
        current = null;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Loop, preload count and surface are stored but never read, so nothing loops, preloads or
     * draws.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public void enableHardwareDecoder(boolean enable) {
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        onRenderingStartListener = listener;
    }
}
