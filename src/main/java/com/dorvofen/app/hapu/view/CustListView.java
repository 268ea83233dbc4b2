/*
 * A ListView with no added behaviour, offering only the constructor that layout inflation calls.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The lists inside SmartRefreshLayout pages.
 */
public class CustListView extends ListView {

    public CustListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
