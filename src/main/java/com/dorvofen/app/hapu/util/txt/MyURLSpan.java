/*
 * Clickable span that draws its text in the app's blue colour without underline and, on click,
 * opens WebViewActivity with a title and page address chosen by the span's url prefix.
 */
package com.dorvofen.app.hapu.util.txt;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.util.WebViewActivity;

/**
 * 自定义URL点击Span
 */
public class MyURLSpan extends ClickableSpan {
    private String url;
    Context context;

    public MyURLSpan(Context context,String url) {
        this.url = url;
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getResources().getColor(R.color.blue_text));
        ds.setUnderlineText(false);
    }
    @Override
    public void onClick(View widget) {
        // Only the two marker prefixes below are recognised, each starting WebViewActivity with
        // "title" and "url" extras; a click on any other url starts nothing.
        if(url.startsWith("http://index_fuwuxieyi")){
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title","用户协议");
            intent.putExtra("url","http://portal.example/#/userAgreement");
            context.startActivity(intent);
        }

        if(url.startsWith("http://index_yinsizhengce")){
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title","隐私条款");
            intent.putExtra("url","http://portal.example/#/privacyPolicy");
            context.startActivity(intent);
        }
    }
}
