package com.aliyun.svideo.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.File;

/**
 * Stand-in for the Aliyun short-video recorder screen (a camera device). Its "拍摄" button
 * "records" the file named by the system property hapu.record.video (with the cover image
 * hapu.record.cover) and hands the result to the screen that hosts it as a tab, through that
 * screen's submitVideo(Intent): video_path, video_thumbnail, videoWidth, videoHeight, duration (ms).
 */
public class AlivcSvideoRecordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button record = new Button(this);
        record.setText("拍摄");
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        setContentView(record);
    }

    private void record() {
        String path = System.getProperty("hapu.record.video");
        if (path == null || !new File(path).exists()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("video_path", path);
        data.putExtra("video_thumbnail", System.getProperty("hapu.record.cover", ""));
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            data.putExtra("videoWidth", parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            data.putExtra("videoHeight", parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            data.putExtra("duration", (long) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Activity host = getParent();
        try {
            host.getClass().getMethod("submitVideo", Intent.class).invoke(host, data);
        } catch (Exception e) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
