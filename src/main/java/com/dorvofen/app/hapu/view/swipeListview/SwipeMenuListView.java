/*
 * Wraps any list adapter so each row becomes a RowLayout that holds the adapter's view, with a
 * menu laid out just past the row's right edge. Horizontal drags scroll the row to reveal that
 * menu. The gesture's state is shared across calls: onInterceptTouchEvent records the down point
 * and the touched row, then onTouchEvent decides whether the gesture is a swipe and drags that
 * row. On release the row settles fully open or fully closed, and the open row is remembered so
 * that a later touch on any other row closes it.
 */
package com.dorvofen.app.hapu.view.swipeListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 可侧滑出菜单的列表：每行右侧是 SwipeMenuCreator 生成的菜单，左滑超过一半宽度即打开，点菜单项通知监听
 */
public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Smallest horizontal travel, in pixels, before a move counts as a swipe; taken from the
     * device's scaled touch slop.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * True from the move that starts a swipe until the gesture ends.
     */
    private boolean swiping;
    /**
     * Row under the last ACTION_DOWN, or null when the down point hit no row; when null,
     * onTouchEvent passes everything to ListView.
     */
    private RowLayout touchedRow;
    /**
     * Row left open by the last swipe; it is closed when a later down lands somewhere else.
     */
    private RowLayout openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list only ever sees the wrapper; the caller's adapter stays reachable through
        // getWrappedAdapter.
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // Subtracting the first visible position turns an adapter position into a child index.
            // When no row is under the point, pointToPosition gives INVALID_POSITION and
            // getChildAt returns null for the out-of-range index, so touchedRow becomes null.
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchedRow = child instanceof RowLayout ? (RowLayout) child : null;
            // Touching the open row again keeps it open, so it can be dragged shut or its menu
            // tapped.
            if (openRow != null && openRow != touchedRow) {
                openRow.close();
                openRow = null;
            }
        }
        // Always defers to ListView, so interception for vertical scrolling still works.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchedRow != null) {
            float dx = ev.getX() - downX;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // A swipe starts only when horizontal travel passes the slop and beats
                    // vertical travel. For example, with a slop of 16, dx -20 and dy 5 start a
                    // swipe, while dx -20 and dy 30 stay a list scroll.
                    if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        swiping = true;
                        // Keeps an enclosing scrolling parent from taking the rest of the gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (swiping) {
                        touchedRow.drag(dx);
                        // Consuming the move keeps ListView from scrolling vertically during the
                        // swipe.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swiping) {
                        // settle reports whether the row ended open; only then is it remembered as
                        // the row to close on a later touch.
                        openRow = touchedRow.settle() ? touchedRow : null;
                        swiping = false;
                        // ListView gets a cancel copy in place of the up, so the release of a
                        // swipe does not act as a tap on the row. The copy is recycled once it has
                        // been dispatched.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A row: the adapter's view with its menu to the right, shown by scrolling.
     */
    class RowLayout extends FrameLayout {
        /**
         * Holds one TextView per menu item; it is always the second child, after the content at
         * index 0.
         */
        final LinearLayout menuView;
        int position;
        /**
         * Scroll offset at the start of the current drag, or -1 between drags; drag captures it on
         * its first call so that dx is measured from where the row stood.
         */
        private int startScroll;

        RowLayout(Context context, View content) {
            super(context);
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            menuView = new LinearLayout(context);
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Places the menu just right of the row's own width, off screen at scroll 0; scrolling
            // right by the menu's width brings it fully into view.
            menuView.layout(right - left, 0, right - left + menuView.getMeasuredWidth(), bottom - top);
        }

        void bind(final int position, View content, SwipeMenu menu) {
            this.position = position;
            // The content must stay at index 0, because MenuAdapter hands getChildAt(0) back to
            // the wrapped adapter as its convertView.
            removeViewAt(0);
            addView(content, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            menuView.removeAllViews();
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                final SwipeMenu swipeMenu = menu;
                SwipeMenuItem item = menu.items.get(i);
                TextView title = new TextView(getContext());
                title.setText(item.title);
                title.setTextSize(item.titleSize);
                title.setTextColor(item.titleColor);
                title.setGravity(Gravity.CENTER);
                title.setBackground(item.background);
                title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the row's position at click time, so a recycled row reports the
                        // item it now shows. A listener returning true keeps the menu open; no
                        // listener, or false, closes it.
                        if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(RowLayout.this.position, swipeMenu, index)) {
                            close();
                        }
                    }
                });
                menuView.addView(title, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // A recycled row may have been scrolled open, so binding always shows it closed.
            scrollTo(0, 0);
        }

        /**
         * Sums the items' layout widths. With no items this is 0, so drag and settle keep the row
         * closed.
         */
        int menuWidth() {
            int width = 0;
            for (int i = 0; i < menuView.getChildCount(); i++) {
                width += menuView.getChildAt(i).getLayoutParams().width;
            }
            return width;
        }

        void drag(float dx) {
            if (startScroll < 0) {
                startScroll = getScrollX();
            }
            // Clamps the scroll to between 0 and menuWidth. Example with a 200 px menu: from
            // closed, a 150 px move left gives dx = -150, so 0 - (-150) = 150 and the row scrolls
            // 150. From open (200), a 50 px move right gives 150.
            scrollTo((int) Math.max(0, Math.min(menuWidth(), startScroll - dx)), 0);
        }

        /**
         * Opens the menu when more than half of it shows, closes it otherwise; true when open.
         */
        boolean settle() {
            startScroll = -1;
            // With a 200 px menu, a scroll of 150 is more than 100, so the row opens to 200; a
            // scroll of exactly 100 is not more than half, so it closes.
            boolean open = getScrollX() > menuWidth() / 2;
            scrollTo(open ? menuWidth() : 0, 0);
            return open;
        }

        void close() {
            startScroll = -1;
            scrollTo(0, 0);
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only RowLayouts are reused. Their inner content is passed on as convertView so the
            // wrapped adapter can recycle its own view.
            RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null) {
                row = new RowLayout(getContext(), content);
                // A new row starts in the between-drags state.
                row.startScroll = -1;
            }
            // A fresh menu is built on every bind, tagged with the item's view type. Without a
            // creator the menu stays empty and the row cannot open.
            SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
            if (menuCreator != null) {
                menuCreator.create(menu, position);
            }
            row.bind(position, content, menu);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(android.database.DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(android.database.DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * Returning true keeps the row's menu open after the click; false lets it close. position is
     * the row's adapter position, and index is the item's place in the menu.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
