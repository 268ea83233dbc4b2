/*
 * Drives a hold-to-talk voice recorder from the touch events of another button. A press makes a
 * new AMR file in the cache directory and starts a MediaRecorder, a move only changes the hint,
 * and a release either deletes the file or passes its path and length to the callback. The view
 * shows itself only between startRecording and stopRecording. A release reads the file field that
 * the press set, so every gesture must begin with ACTION_DOWN.
 */
package com.dorvofen.app.hapu.widget.ease;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * 按住说话：按下开始录音，上滑到按钮外松开取消，松开结束；不足 1 秒不发送，录完交给回调（文件路径、秒数）
 */
public class EaseVoiceRecorderView extends LinearLayout {
    private final TextView txtHint;
    private MediaRecorder recorder;
    private File file;
    /**
     * Wall-clock milliseconds taken once the recorder has started; stopRecording turns the gap
     * into whole seconds.
     */
    private long startTime;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        txtHint = new TextView(context);
        addView(txtHint);
    }

    /**
     * Returns true for down, move and up so that the button keeps getting the rest of the gesture;
     * any other action stops the recorder and returns false.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to v, so a negative value means the finger is above the
                // button's top edge.
                txtHint.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Stopping before the delete closes the recorder's hold on the file first.
                if (event.getY() < 0) {
                    stopRecording();
                    file.delete();
                } else {
                    // Integer seconds: 1999 ms gives 1 and is sent, while 999 ms gives 0 and is
                    // deleted. A recorder that failed to start also gives 0 here.
                    int seconds = stopRecording();
                    if (seconds >= 1) {
                        callback.onVoiceRecordComplete(file.getAbsolutePath(), seconds);
                    } else {
                        file.delete();
                        txtHint.setText("录音时间太短");
                    }
                }
                return true;
            default:
                stopRecording();
                return false;
        }
    }

    private void startRecording() {
        setVisibility(VISIBLE);
        txtHint.setText("手指上滑，取消发送");
        // The millisecond timestamp gives each press its own file.
        file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * Stops the recorder and returns the length in whole seconds.
     */
    private int stopRecording() {
        setVisibility(GONE);
        // A null recorder means the start failed or the recorder was already stopped; the view is
        // still hidden before this return.
        if (recorder == null) {
            return 0;
        }
        try {
            // MediaRecorder.stop throws when no valid audio was captured, as on a very quick
            // release; catching it lets release still run.
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
