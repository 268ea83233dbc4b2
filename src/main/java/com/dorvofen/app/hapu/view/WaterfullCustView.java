/*
 * Lays children out in two columns inflated from water_full_cust_view. addView(View) puts each
 * child into the column with fewer children and prefers the left on a tie, so with 2 children on
 * the left and 1 on the right the next child goes right. Columns are balanced by child count, not
 * by height.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;

public class WaterfullCustView extends LinearLayout {

    LinearLayout contentLeft;
    LinearLayout contentRight;

    public WaterfullCustView(Context context) {
        super(context);
        init();
    }

    public WaterfullCustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterfullCustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.water_full_cust_view, this);
        contentLeft = findViewById(R.id.contentLeft);
        contentRight = findViewById(R.id.contentRight);
        contentLeft.removeAllViews();
        contentRight.removeAllViews();
    }

    @Override
    public void addView(View child) {
        // Until init has found both columns, the child is dropped.
        if (contentLeft != null && contentRight != null) {
            if (contentLeft.getChildCount() > contentRight.getChildCount()) {
                contentRight.addView(child);
            } else {
                contentLeft.addView(child);
            }
        }
    }
}
