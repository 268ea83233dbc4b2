/*
 * Muted, looping video player built on JzvdStd with its own layout and an optional bottom bar of
 * time labels. init hides the loading view and the fullscreen button and skips the non-WiFi
 * prompt. onProgress mirrors playback into bottom_progress on a 0 to 100 scale. bottomVisible, set
 * by setBottomVisible, decides whether the time labels and separator show, and it is applied again
 * each time playback starts. Every prepare sets the active player's volume to zero.
 */
package com.dorvofen.app.hapu.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.main.qqPageView.QQVideoItemView;
import com.dorvofen.app.hapu.util.ToolUtil;

public class JCViewDynamicInfo extends JzvdStd {

    public JCViewDynamicInfo(Context context) {
        super(context);
    }

    public JCViewDynamicInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int screenWidth;
    ProgressBar bottom_progress;

    public void init(Context context) {
        super.init(context);
        // The context must be an Activity, as it is cast to read the screen width.
        screenWidth = ToolUtil.getScreentWidth((Activity) context);
        bottom_progress = (ProgressBar) findViewById(R.id.bottom_progress);
        // These steps run after super.init, so they override the base setup.
        findViewById(R.id.loading).setVisibility(View.GONE);
        TOOL_BAR_EXIST = false;
        startButton.setOnClickListener(this);
        fullscreenButton.setVisibility(GONE);
        progressBar.setOnSeekBarChangeListener(this);
        bottomContainer.setOnClickListener(this);
        textureViewContainer.setOnTouchListener(this);
        // 跳过非WiFi播放提示
        WIFI_TIP_DIALOG_SHOWED = true;
    }


    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std_dynamic_info;
    }


    @Override
    public void setOnClickListener(View.OnClickListener l) {
        textureViewContainer.setOnClickListener(l);
    }

    @Override
    public void addTextureView() {
        super.addTextureView();
    }

    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Restarting on completion makes the video loop.
        startVideo();
    }

    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        // The maximum is set to 100 on each update, so the progress value is drawn against a scale
        // of 100.
        bottom_progress.setProgress(progress);
        bottom_progress.setMax(100);
    }

    public void onStatePause() {
        super.onStatePause();
    }

    public void onStatePlaying() {
        super.onStatePlaying();
        // Playback start applies bottomVisible again, so the time labels and separator match the
        // last setBottomVisible call.
        currentTimeTextView.setVisibility(bottomVisible);
        totalTimeTextView.setVisibility(bottomVisible);
        findViewById(R.id.txtSplit).setVisibility(bottomVisible);
    }

    public void onStateAutoComplete() {
        super.onStateAutoComplete();
    }

    public void onStateError() {
        super.onStateError();
    }

    public void onStateNormal() {
        super.onStateNormal();
        // The maximum of bottom_progress is kept at 100 in each state the view enters.
        bottom_progress.setMax(100);
    }

    public void onStatePreparing() {
        super.onStatePreparing();
        bottom_progress.setMax(100);
    }

    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        // The top bar and retry layout are always hidden, and the bottom bar and bottom progress
        // always shown; the start button, loading spinner and thumbnail follow the arguments.
        bottom_progress.setMax(100);
        topContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(loadingPro);
        thumbImageView.setVisibility(thumbImg);
        bottomProgressBar.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
    }

    /**
     * Visibility shared by the bottom bar, time labels and separator; it stays GONE until
     * setBottomVisible is called.
     */
    int bottomVisible = View.GONE;

    public void setBottomVisible(int v) {
        bottomVisible = v;
        // The value applies at once to all four views, and onStatePlaying applies it again to the
        // labels and separator.
        findViewById(R.id.layout_bottom).setVisibility(bottomVisible);
        currentTimeTextView.setVisibility(bottomVisible);
        totalTimeTextView.setVisibility(bottomVisible);
        findViewById(R.id.txtSplit).setVisibility(bottomVisible);
    }


    private QQVideoItemView itemView;

    public void setItemView(QQVideoItemView itemView) {
        this.itemView = itemView;
    }


    public void onPrepared() {
        super.onPrepared();
        // Always mutes, acting on the player the library tracks as current when there is one.
        if (Jzvd.CURRENT_JZVD != null) Jzvd.CURRENT_JZVD.mediaInterface.setVolume(0f, 0f);
    }

}
