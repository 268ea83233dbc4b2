/*
 * A row of page-indicator dots inflated from a layout. setIndex shows the first totalSize dots at
 * 7 dp with the normal drawable and draws the selected dot larger with the selected drawable. Dots
 * without custom drawables fall back to circle_gray_01 and circle_black_text.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.util.ToolUtil;

public class CustViewPagerNav extends LinearLayout {
    public CustViewPagerNav(Context context) {
        super(context);
        init();
    }

    public CustViewPagerNav(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    LinearLayout contentCircleList;
    int dp7, dp10;

    public CustViewPagerNav(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        dp7 = ToolUtil.dip2px(getContext(), 7);
        // Despite its name, dp10 holds 8 dp in pixels; it is the selected dot's size, against 7 dp
        // for the others.
        dp10 = ToolUtil.dip2px(getContext(), 8);
        LayoutInflater.from(getContext()).inflate(R.layout.public_view_pager_nav, this);
        contentCircleList = (LinearLayout) findViewById(R.id.contentCircleList);
        // Index 0 and size 0 fail the visibility test, so the bar starts hidden.
        setIndex(0, 0);
    }

    /**
     * A value of 0 means no custom drawable, and setIndex then uses the default resources.
     */
    int selectedDrawable = 0;
    int normalDrawable = 0;

    public void setSelectedDrawable(int selectedDrawable) {
        this.selectedDrawable = selectedDrawable;
    }

    public void setNormalDrawable(int normalDrawable) {
        this.normalDrawable = normalDrawable;
    }

    public void setIndex(int index, int totalSize) {
        // The bar is shown only when there is more than one page or the index is past 0. For
        // example, (0, 1) hides it and (0, 2) shows two dots.
        if (index > 0 || totalSize > 1) {
            setVisibility(View.VISIBLE);
            // Every dot is hidden first, so dots left over from a larger previous total disappear.
            for (int i = 0; i < contentCircleList.getChildCount(); i++) {
                contentCircleList.getChildAt(i).setVisibility(View.GONE);
            }
            // index and totalSize must stay below contentCircleList's child count, because
            // getChildAt is dereferenced for each of them.
            for (int i = 0; i < totalSize; i++) {
                if (normalDrawable != 0) {
                    contentCircleList.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(normalDrawable));
                } else {
                    contentCircleList.getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_gray_01));
                }
                contentCircleList.getChildAt(i).setVisibility(View.VISIBLE);
                contentCircleList.getChildAt(i).getLayoutParams().height = dp7;
                contentCircleList.getChildAt(i).getLayoutParams().width = dp7;
            }
            if (selectedDrawable != 0) {
                contentCircleList.getChildAt(index).setBackgroundDrawable(getResources().getDrawable(selectedDrawable));
            } else {
                contentCircleList.getChildAt(index).setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_black_text));
            }
            contentCircleList.getChildAt(index).getLayoutParams().height = dp10;
            contentCircleList.getChildAt(index).getLayoutParams().width = dp10;

        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The margin is applied to every child, hidden ones included; setLayoutParams makes each
     * change take effect.
     */
    public void setItemMargin(int margin) {
        for (int i = 0; i < contentCircleList.getChildCount(); i++) {
            LinearLayout.LayoutParams params = (LayoutParams) contentCircleList.getChildAt(i).getLayoutParams();
            params.rightMargin = margin;
            contentCircleList.getChildAt(i).setLayoutParams(params);
        }
    }
}
