/*
 * Passes each scroll-offset change of this ScrollView to one optional listener, with the old
 * offsets alongside the new.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll to its listener.
 */
public class CustScrollView extends ScrollView {
    /**
     * Holds at most one listener; a later set replaces it and null turns reporting off.
     */
    private OnScrollChangeListener onScrollChangeListener;

    public CustScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called after the parent's handling; the view is handed over typed as a plain View.
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
