/*
 * Video player built on JzvdStd that uses its own layout, hides the fullscreen button, skips the
 * non-WiFi prompt and replays each video when it finishes. Tapping the start button logs a content
 * view for the publishId in the map given to setData. When playback is prepared, it shows the
 * duration, calls an optional OnJCViewListener and sets the active player's volume from hasSound,
 * so hasSound must be set before preparation to take effect.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.task.UserLogTask;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.util.Map;

public class JCView extends JzvdStd {

    public JCView(Context context) {
        super(context);
    }

    public JCView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnLongClickListener onLongClickListener;
    Map<String, String> data;
    TextView txtJCDuration;
    public boolean hasSound = false;

    /**
     * Runs after super.init so these settings override the base setup: the tool bar flag is
     * cleared and the listeners are bound to this view.
     */
    public void init(Context context) {
        super.init(context);
        TOOL_BAR_EXIST = false;
        startButton.setOnClickListener(this);
        fullscreenButton.setVisibility(GONE);
        progressBar.setOnSeekBarChangeListener(this);
        bottomContainer.setOnClickListener(this);
        textureViewContainer.setOnTouchListener(this);

        // 跳过非WiFi播放提示
        WIFI_TIP_DIALOG_SHOWED = true;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
        // Long presses reach only the thumbnail image, not the whole player.
        thumbImageView.setOnLongClickListener(this.onLongClickListener);
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs after the base has handled the click. A log entry is written only when data holds a
        // publishId that passes ToolUtil.stringNotNull.
        if (v.getId() == R.id.start) {
            if (data != null && ToolUtil.stringNotNull(data.get("publishId"))) {
                UserLogTask.insertContentLog(data.get("publishId"));
            }
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Outside click listeners are attached to the video surface instead of the whole player
        // view.
        textureViewContainer.setOnClickListener(l);
    }

    @Override
    public void addTextureView() {
        super.addTextureView();
    }

    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Starting again right after completion makes playback loop.
        startVideo();
    }

    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
    }

    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        // Only the start button and the thumbnail follow the requested visibility; the top bar,
        // bottom bar, loading spinner, bottom progress and retry layout always stay hidden.
        topContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(View.GONE);
        thumbImageView.setVisibility(thumbImg);
        bottomProgressBar.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.GONE);
    }

    public interface OnJCViewListener {
        void onPrepared();
    }

    private OnJCViewListener onJCViewListener;

    public void setOnJCViewListener(OnJCViewListener onJCViewListener) {
        this.onJCViewListener = onJCViewListener;
    }

    public void onPrepared() {
        super.onPrepared();
        // The duration label is looked up on each prepare, so jz_layout_std must contain
        // txtJCDuration.
        txtJCDuration = ((TextView) JCView.this.findViewById(R.id.txtJCDuration));
        txtJCDuration.setText(ToolUtil.millsToString(getDuration()));
        if (onJCViewListener != null) {
            // 监听prepared
            onJCViewListener.onPrepared();
        }
        // 动静音状态
        if (hasSound) {
            // Volume is applied to the player the library tracks as current and is skipped when
            // there is none; 1 plays sound and 0 mutes.
            if (Jzvd.CURRENT_JZVD != null) {
                Jzvd.CURRENT_JZVD.mediaInterface.setVolume(1f, 1f);
            }
        } else {
            if (Jzvd.CURRENT_JZVD != null) {
                Jzvd.CURRENT_JZVD.mediaInterface.setVolume(0f, 0f);
            }
        }
    }
}
