/*
 * A SimpleAdapter that must also reorder its data when a grid item is dragged from one position to
 * another; the grid calls notifyDataSetChanged after each move.
 */
package com.dorvofen.app.hapu.view.dragView;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * DragSortGridView 的适配器：拖动放下后由 onDataModelMove 调整数据顺序
 */
public abstract class DragAdapter extends SimpleAdapter {

    public DragAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    public abstract void onDataModelMove(int from, int to);
}
