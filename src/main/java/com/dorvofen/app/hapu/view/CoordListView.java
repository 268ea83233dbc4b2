package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list under an AppBarLayout: it scrolls the bar away first, as nested scrolling does.
 */
public class CoordListView extends ListView {

    public CoordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views start with nested scrolling off; without this the app bar would not collapse when
        // the list scrolls.
        setNestedScrollingEnabled(true);
    }
}
