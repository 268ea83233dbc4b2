package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid under an AppBarLayout; RecyclerView takes part in the nested scrolling by itself.
 */
public class CoordRecycleView extends RecyclerView {

    public CoordRecycleView(Context context, AttributeSet attrs) {
        // Only the layout-inflation constructor is provided.
        super(context, attrs);
    }
}
