/*
 * Stores the look of one swipe-menu entry: background, width, title, and title colour and size,
 * read directly by code in this package.
 */
package com.dorvofen.app.hapu.view.swipeListview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单的一项
 */
public class SwipeMenuItem {
    Drawable background;
    int width;
    String title;
    /**
     * Size 16 unless setTitleSize is called; the other fields stay null or 0 until set.
     */
    int titleSize = 16;
    int titleColor;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
