/*
 * Bridge object exposed to web-page script. Its showImage call shows the tapped image, loaded
 * asynchronously with a default placeholder, in a dialog of the hosting BaseActivity.
 */
package com.dorvofen.app.hapu.activity.common;

import android.app.Dialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.util.AsyncLoader;

/**
 * 网页里点图片时（App.showImage）弹出大图，点大图关闭
 */
public class JavaScriptInterface {
    private BaseActivity baseActivity;
    private WebView webView;

    public JavaScriptInterface(BaseActivity baseActivity, WebView webView) {
        this.baseActivity = baseActivity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void showImage(final String url) {
        // Script calls arrive on a WebView background thread, so views and dialogs are only built
        // after the work is posted to the UI thread.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = new ImageView(baseActivity);
                imageView.setAdjustViewBounds(true);
                // The dialog opens at once with the placeholder drawable, and the real image
                // replaces it when AsyncLoader finishes.
                new AsyncLoader(baseActivity, R.drawable.default_image_01, false).displayImage(url, imageView);
                final Dialog dialog = baseActivity.showDialog(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
