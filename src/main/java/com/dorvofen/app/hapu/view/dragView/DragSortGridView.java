/*
 * Lets a long-pressed grid item be dragged: once a drag starts, this view takes every touch event
 * until the finger lifts, asking the adapter to move the data one cell at a time.
 */
package com.dorvofen.app.hapu.view.dragView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * 可拖动排序的宫格：长按一项（dragModel 1）后拖到别的位置，每经过一格就把数据移过去；
 * 前 noPositionChangeItemCount 项不参与拖动
 */
public class DragSortGridView extends GridView {
    private DragAdapter adapter;
    private FrameLayout animFrame;
    private int dragModel;
    private int noPositionChangeItemCount;
    private int dragPosition = INVALID_POSITION;

    public DragSortGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unhandled when dragging is off or the item
                // is one of the fixed leading ones.
                if (dragModel != 1 || position < noPositionChangeItemCount) {
                    return false;
                }
                dragPosition = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    /**
     * Drag moves go to the adapter stored here, so the adapter must be set through this overload.
     */
    public void setAdapter(DragAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public void setAnimFrame(FrameLayout animFrame) {
        this.animFrame = animFrame;
    }

    public void setDragModel(int dragModel) {
        this.dragModel = dragModel;
    }

    public void setNoPositionChangeItemCount(int count) {
        this.noPositionChangeItemCount = count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Each cell crossed is one move: dragging from 3 over 4 and then 5 calls
                // onDataModelMove(3, 4) and then (4, 5).
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != dragPosition && position >= noPositionChangeItemCount) {
                    adapter.onDataModelMove(dragPosition, position);
                    dragPosition = position;
                    adapter.notifyDataSetChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                // Views are rebound after each move, so every visible child is reset rather than
                // just the one that was dimmed.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setAlpha(1f);
                }
                return true;
        }
        return true;
    }
}
