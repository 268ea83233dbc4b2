/*
 * Takes one photo with the system camera into a new file in the app's image folder. When started
 * on its own, it returns the path under "image" with result code RESULT_CODE_TAKE_OK. As a tab in
 * a publish selection screen, marked by a "type" extra, it returns the photo as a one-item
 * "images" list through the parent tab host.
 */
package com.dorvofen.app.hapu.activity.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.DynamicAddSelectImageActivity;
import com.dorvofen.app.hapu.activity.product.add.ProductAddSelectImageActivity;
import com.dorvofen.app.hapu.util.PathUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍照：用相机拍一张照片。单独打开时返回 32134111 和照片路径 "image"；作为发布选择页的“拍照”标签
 * （带 type）时，照片作为所选图片交给选择页返回
 */
public class TakeActivity extends BaseActivity {
    /**
     * Result code sent back to a caller that started this screen directly, without a "type" extra.
     */
    public static final int RESULT_CODE_TAKE_OK = 32134111;
    private static final int REQUEST_CAPTURE = 100;
    /**
     * Set in select and read in onActivityResult; the camera writes into this file, not into the
     * result intent.
     */
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_add_tab_pick);
        select(null);
    }

    public void select(View view) {
        // The file is named with the current time in milliseconds, so each capture gets a new
        // file.
        photo = new File(PathUtil.getImagePath(), System.currentTimeMillis() + ".jpg");
        // The camera app gets a FileProvider content URI with write permission, because a raw file
        // path cannot be handed to another app.
        Uri uri = FileProvider.getUriForFile(this, "com.dorvofen.app.hapu.fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns without a result on another request, a cancel, or when the camera wrote no file;
        // the screen stays open so the user can try again.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || !photo.exists()) {
            return;
        }
        String type = getIntent().getStringExtra("type");
        // A missing "type" means this screen was opened directly, not as a tab.
        if (type == null) {
            Intent intent = new Intent();
            intent.putExtra("image", photo.getAbsolutePath());
            setResult(RESULT_CODE_TAKE_OK, intent);
            finish();
            return;
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(photo.getAbsolutePath());
        Intent intent = new Intent();
        intent.putStringArrayListExtra("images", images);
        // "product" gets the product screen's ADD_IMAGE code, and any other type gets the dynamic
        // one, the same as the album tab.
        getParent().setResult("product".equals(type) ? ProductAddSelectImageActivity.RESULT_CODE_ADD_IMAGE : DynamicAddSelectImageActivity.RESULT_CODE_ADD_IMAGE, intent);
        getParent().finish();
    }
}
