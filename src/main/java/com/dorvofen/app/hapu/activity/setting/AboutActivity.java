/*
 * Settings page that shows a static about layout and opens three in-app web pages: community
 * norms, user agreement and privacy terms. Each handler takes a View so it can be bound as an XML
 * onClick, and each starts WebViewActivity with a page title and address.
 */
package com.dorvofen.app.hapu.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.util.WebViewActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);
    }

    public void toSheQuGuiFan(View view){
        // WebViewActivity gets the page heading from the "title" extra and the page to load from
        // the "url" extra.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "社区规范");
        intent.putExtra("url", "http://portal.example/#/communityNorms");
        startActivity(intent);
    }
    public void toYongHuXieYi(View view){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "http://portal.example/#/userAgreement");
        startActivity(intent);
    }
    public void toYinSiTiaoKuan(View view){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "隐私条款");
        intent.putExtra("url", "http://portal.example/#/privacyPolicy");
        startActivity(intent);
    }
}
