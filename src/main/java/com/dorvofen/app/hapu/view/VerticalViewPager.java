/*
 * Reuses ViewPager's horizontal paging by swapping each touch's axes before the parent sees it,
 * while the page transformer moves pages so they appear stacked vertically.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages up and down: touches are turned a quarter round before paging, and the
 * pages are laid out vertically. canVertical off stops the swiping.
 */
public class VerticalViewPager extends ViewPager {
    public boolean canVertical = true;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the horizontal slide and adds a vertical one: at position 1 a page is
                // shifted left by one width and down by one height, so it sits below the current
                // page.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canVertical) {
            return false;
        }
        // swapXY changes the event in place, and applying it twice restores the original point, so
        // the second call gives children their own coordinates back.
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canVertical && super.onTouchEvent(swapXY(event));
    }
}
