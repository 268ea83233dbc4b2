/*
 * Passes each scroll-offset change of this NestedScrollView to one optional listener, together
 * with the previous offsets.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that reports each scroll to its listener.
 */
public class CustNestedScrollView extends NestedScrollView {
    /**
     * Only one listener is kept; setting another replaces it, and null stops the reports.
     */
    private OnScrollChangeListener onScrollChangeListener;

    public CustNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener runs after the parent's own handling, and each call gives the view plus the
        // new and old x and y offsets.
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onScrollChange(CustNestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
