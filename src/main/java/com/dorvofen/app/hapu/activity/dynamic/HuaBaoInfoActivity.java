/*
 * Shows a screen with a black status bar whose image container is filled with six fixed entries,
 * loaded through an AsyncLoader that falls back to the default_image_01 drawable.
 */
package com.dorvofen.app.hapu.activity.dynamic;

import android.os.Bundle;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.AsyncLoader;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.ImageDefaultContainer;

import qiu.niorgai.StatusBarCompat;

public class HuaBaoInfoActivity extends BaseActivity {
    ImageDefaultContainer imageContainer;
    AsyncLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));
        setContentView(R.layout.dynamic_hua_bao_info);
        loader = new AsyncLoader(HuaBaoInfoActivity.this, R.drawable.default_image_01, false);
        imageContainer = findViewById(R.id.imageContainer);
        String images = "1,2,3,4,5,6";
        // The width handed to the container is the screen width less the pixel value
        // ToolUtil.dip2px returns for 150, so the images fit a row narrower than the screen by
        // that margin.
        imageContainer.refresh(loader, images.split(","), ToolUtil.getScreentWidth(this) - ToolUtil.dip2px(this, 150));
    }
}
