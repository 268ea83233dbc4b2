package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A CustViewPager inside a list row: it keeps horizontal drags from the list, and a page can be
 * taken out of it.
 */
public class CustListViewPager extends CustViewPager {

    public CustListViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Asks the parent list not to intercept for the rest of this gesture, so a horizontal
            // drag pages instead of scrolling the list.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Removes the page and shows the one that takes its place.
     */
    public void deleteItemView(BaseView view) {
        // Clamped to the last index after removal: with 3 pages and page 2 current, page 1 is
        // shown; never below 0.
        int index = Math.max(0, Math.min(getCurrentItem(), adapter.views.size() - 2));
        adapter.views.remove(view);
        refresh(adapter.views);
        setCurrentItem(index);
    }
}
