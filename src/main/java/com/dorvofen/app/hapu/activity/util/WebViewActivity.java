/*
 * Shows a web page in a WebView whose address and optional title come from the launching Intent's
 * url and title extras. onCreate sets the header title when one is given and starts CheckUrlTask.
 * Its onPostExecute hides the wait indicator and, on a success result, configures the WebView and
 * loads the url; otherwise it shows the no-result view and hides the WebView. Links followed
 * inside the page load in the same WebView, and after each page finishes the header takes the
 * page's title while it still reads the placeholder text.
 */
package com.dorvofen.app.hapu.activity.util;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.task.AsyncTask;
import com.dorvofen.app.hapu.util.ToolUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_web_view);
        String title = getIntent().getStringExtra("title");
        if (ToolUtil.stringNotNull(title)) {
            setTextView(R.id.txtTitle, title);
        }
        webView = (WebView) findViewById(R.id.webView);
        new CheckUrlTask().execute();
    }

    public void showWebViewByUrl(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(false); // 支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(false); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The header is replaced only while it still shows the placeholder text, so a
                // title passed in as an extra is kept.
                if (ToolUtil.stringNotNull(webView.getTitle()) && getTextView(R.id.txtTitle).getText().toString().equals("链接")) {
                    setTextView(R.id.txtTitle, webView.getTitle());
                }
            }
        });
        webView.loadUrl(url);
    }

    // 最多尝试5次，返回连接成功后的实际地址
    private synchronized String isConnect(String url) {
        if (url != null && url.length() > 0) {
            String realUrl = null;
            for (int i = 0; i < 5; i++) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        realUrl = conn.getURL().toString();
                        return realUrl;
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            return realUrl;
        }
        return null;
    }


    class CheckUrlTask extends AsyncTask {
        @Override
        public String doInBackground(String[] params) {
            // Returns the fixed success string, so onPostExecute takes the branch that loads the
            // url.
            return "success";
        }

        @Override
        protected void onPostExecute(String s) {
            hideWait();
            if (s.equals("success")) {
                showWebViewByUrl(getIntent().getStringExtra("url"));
            } else {
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overrides the View-taking finish from BaseActivity and simply closes the activity with the
     * standard finish().
     */
    @Override
    public void finish(View view) {
        super.finish();
    }
}
