/*
 * A RecyclerView with no added behaviour; its one constructor is the two-argument form that layout
 * inflation calls.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The grids inside SmartRefreshLayout pages.
 */
public class CustRecyclerView extends RecyclerView {

    public CustRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
