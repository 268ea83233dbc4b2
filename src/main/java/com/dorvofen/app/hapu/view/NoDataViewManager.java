/*
 * Builds an empty-list placeholder: a vertically centred column with an image, a grey caption and
 * a hidden tappable text.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.util.ToolUtil;

/**
 * 空列表提示：图片、文字和一个默认隐藏的按钮（btnButton，由调用方设置文字和点击）
 */
public class NoDataViewManager {
    private Context context;
    private int drawableId;
    private String text;

    public NoDataViewManager(Context context, int drawableId, String text) {
        this.context = context;
        this.drawableId = drawableId;
        this.text = text;
    }

    /**
     * Each call creates a fresh view tree from the stored drawable and text, so one manager can
     * supply several lists.
     */
    public View createView() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        // 60 dip above and below, converted to pixels by ToolUtil.dip2px.
        int padding = ToolUtil.dip2px(context, 60);
        view.setPadding(0, padding, 0, padding);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawableId);
        view.addView(imageView);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(context.getResources().getColor(R.color.gray_text));
        textView.setPadding(0, ToolUtil.dip2px(context, 12), 0, 0);
        view.addView(textView);
        TextView btnButton = new TextView(context);
        // The fixed id lets the caller find this view with findViewById(R.id.btnButton), set its
        // text and click listener, and make it visible, since it starts as GONE.
        btnButton.setId(R.id.btnButton);
        btnButton.setTextColor(context.getResources().getColor(R.color.blue_text));
        btnButton.setPadding(0, ToolUtil.dip2px(context, 12), 0, 0);
        btnButton.setVisibility(View.GONE);
        view.addView(btnButton);
        return view;
    }
}
