/*
 * Flow layout that places visible children left to right and wraps to a new row when the next
 * child no longer fits the width inside the padding. onMeasure measures every child first. When
 * the height is not fixed exactly, it computes the needed height with the same wrapping rule that
 * onLayout uses, so the two methods must stay in step. Each row is as tall as its tallest child,
 * children are top-aligned, and no spacing is added between them.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLinefeedLayout extends ViewGroup {
    public AutoLinefeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLinefeedLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutHorizontal();
    }

    private void layoutHorizontal() {
        int count = getChildCount();
        // Example: an inner width of 300 with children 120, 120 and 100 wide puts the first two on
        // row one with 60 left over, then wraps the third because 60 < 100.
        int lineWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int lineTop = getPaddingTop();
        int lastLeft = getPaddingLeft();
        int remainingWidth = lineWidth;
        int lineHeight = 0;
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView == null || childView.getVisibility() == View.GONE) {
                continue;
            }
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            // A child wider than the whole row is still placed. At the start of a row the wrap
            // only resets the counters, and the following child wraps again, so the wide child
            // sits alone and overflows.
            if (remainingWidth < childWidth) {
                // 切换到新行
                lastLeft = getPaddingLeft();
                lineTop += lineHeight;
                remainingWidth = lineWidth;
                lineHeight = 0;
            }
            setChildFrame(childView, lastLeft, lineTop, childWidth, childHeight);
            // 布局完毕后计算左侧距离和剩余的宽度，以及该行高度
            lastLeft += childWidth;
            remainingWidth -= childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    private void setChildFrame(View child, int left, int top, int width, int height) {
        child.layout(left, top, left + width, top + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }

        // With AT_MOST or UNSPECIFIED the height comes from the rows and is forced with EXACTLY;
        // otherwise the parent's exact height is kept even if the rows overflow it.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
            int selfHeight = getDesiredHeight(selfWidth);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int getDesiredHeight(int maxWidth) {
        int lineWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int lineHeight = 0;
        int totalHeight = getPaddingTop() + getPaddingBottom();
        int remainingWidth = lineWidth;
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            int childHeight = childView.getMeasuredHeight();
            int childWidth = childView.getMeasuredWidth();
            if (remainingWidth < childWidth) {
                totalHeight += lineHeight;
                lineHeight = 0;
                remainingWidth = lineWidth;
            }
            remainingWidth -= childWidth;
            lineHeight = Math.max(childHeight, lineHeight);
        }
        // The last row's height is added here because the loop only adds a row's height when a
        // later child wraps.
        return totalHeight + lineHeight;
    }
}
