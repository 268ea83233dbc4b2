/*
 * Video variant of the image tab. It picks a single video, sends it to PreviewVideoActivity for
 * confirmation, and then returns the path, cover, size and duration through the parent tab host.
 */
package com.dorvofen.app.hapu.activity.dynamic.add;

import android.content.Intent;
import android.view.View;

import com.dorvofen.app.hapu.activity.product.add.ProductAddSelectImageActivity;
import com.dorvofen.app.hapu.activity.util.SelectImageActivity;
import com.dorvofen.app.hapu.activity.util.video.PreviewVideoActivity;

/**
 * “视频”标签：选一个视频，预览确认（取得封面、尺寸和时长）后交给选择页返回
 */
public class TabVideoActivity extends TabImageActivity {
    static final int REQUEST_PREVIEW = 101;

    @Override
    public void select(View view) {
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("onlyVideo", true);
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both stages arrive here and are told apart by resultCode, not requestCode. A picker
        // result starts the preview, and a preview result builds the final answer.
        if (resultCode == SelectImageActivity.RESULT_CODE_SELECT_OK) {
            Intent intent = new Intent(this, PreviewVideoActivity.class);
            // Only the first entry of the picker's "images" list is used.
            intent.putExtra("path", data.getStringArrayListExtra("images").get(0));
            startActivityForResult(intent, REQUEST_PREVIEW);
        } else if (resultCode == PreviewVideoActivity.RESULT_CODE_SELECT_OK) {
            Intent intent = new Intent();
            intent.putExtra("videoPath", data.getStringExtra("path"));
            intent.putExtra("cover", data.getStringExtra("cover"));
            intent.putExtra("width", data.getStringExtra("width"));
            intent.putExtra("height", data.getStringExtra("height"));
            // The preview reports the duration in milliseconds as an int. Integer division turns
            // it into whole seconds as a string, for example 15800 becomes "15". A missing value
            // gives "0".
            intent.putExtra("duration", "" + data.getIntExtra("duration", 0) / 1000);
            boolean product = "product".equals(getIntent().getStringExtra("type"));
            submit(product ? ProductAddSelectImageActivity.RESULT_CODE_ADD_VIDEO : DynamicAddSelectImageActivity.RESULT_CODE_ADD_VIDEO, intent);
        }
    }
}
