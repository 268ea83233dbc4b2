/*
 * Arranges children in a fixed grid of columns (two by default), sending child index i*columns+j
 * to row i, column j, and stacks each column on its own so columns can end at different heights.
 * onMeasure counts the children, derives the row count, and sizes the group from the widest child
 * and the tallest column. onLayout reuses the count and rows fields that onMeasure stored, so it
 * depends on a measure pass having run first. A child tagged with the tag string is stretched so
 * its column reaches the tallest one.
 */
package com.dorvofen.app.hapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WaterfullLayout extends ViewGroup {

    /**
     * Children whose tag equals this string are stretched to balance their column in onLayout.
     */
    final String tag = "balance";
    int columns = 2;
    /**
     * Number of grid rows, set in onMeasure as count divided by columns rounded up, and reused by
     * onLayout.
     */
    int rows = 0;
    /**
     * Gap in pixels between columns, at both outer edges and above every child.
     */
    int margin = 10;
    /**
     * Child count stored by onMeasure; onLayout returns at once when it is zero.
     */
    int count = 0;
    public WaterfullLayout(Context context) {
        super(context);
    }

    public WaterfullLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterfullLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int mMaxChildWidth = 0;
    private int mMaxChildHeight = 0;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMaxChildWidth = 0;
        mMaxChildHeight = 0;

        count = getChildCount();

        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int column = columns;
            // The row count is rounded up: 5 children in 2 columns gives 5/2 = 2 with remainder 1,
            // so rows becomes 3.
            int r = count % column;
            rows = count / column;
            if (r != 0) {
                rows += 1;
            }
            int[] columnLengths = new int[column];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < column; j++) {
                    View child = getChildAt(i * column + j);

                    // The last row may be partial, and a missing index ends that row's loop.
                    if (child == null) {
                        break;
                    }

                    LayoutParams params = child.getLayoutParams();
                    if (child.getVisibility() != GONE) {
                        // Each child is measured at the group's full width; an explicit height
                        // caps the child (AT_MOST), otherwise it may take any height.
                        child.measure(
                                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                                params.height >= 0
                                        ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.AT_MOST)
                                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                        );
                        // Column length uses the declared params.height when set, else the
                        // measured height, plus one margin.
                        columnLengths[j] += (params.height >= 0 ? params.height : child.getMeasuredHeight()) + margin;
                        mMaxChildWidth = Math.max(mMaxChildWidth, child.getMeasuredWidth());
                    }
                }
            }

            // Height is the tallest column plus one more margin for the bottom edge.
            setMeasuredDimension(
                    resolveSize(mMaxChildWidth, widthMeasureSpec),
                    resolveSize(getMax(columnLengths) + margin, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;

        if (count == 0) {
            return;
        }

        int column = columns;
        int columnSeparatorCount = column + 1;
        // Example: width 720, margin 10, two columns gives (720 - 30) / 2 = 345 per child, so
        // column 1 spans x 365 to 710.
        int childWidth = (width - margin * columnSeparatorCount) / column;
        int[] columnHeights = new int[column];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < column; j++) {
                View child = getChildAt(i * column + j);
                if (child == null) {
                    return;
                }

                LayoutParams params = child.getLayoutParams();
                child.measure(
                        MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.AT_MOST)
                );

                // The child is placed at its declared params.height, not its measured height; the
                // column's running bottom grows by one margin before the child and by its height
                // after.
                if (child.getTag() == null || !child.getTag().equals(tag)) {
                    int childHeight = params.height;
                    int xl = margin * (j + 1) + childWidth * j;
                    int xr = xl + childWidth;
                    columnHeights[j] += margin;
                    child.layout(xl, columnHeights[j], xr, columnHeights[j] + childHeight);
                    columnHeights[j] += childHeight;
                } else {
                    // A "balance" child fills its column down to the tallest column and ends the row
                    child.measure(
                            MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(getMax(columnHeights) - columnHeights[j], MeasureSpec.EXACTLY));

                    // Example: columns at 300 and 500 with a balancing child in column 0 gives
                    // height 200, laid out from 310 to 500 so its bottom lines up with column 1.
                    int childHeight = getMax(columnHeights) - columnHeights[j];
                    int xl = margin * (j + 1) + childWidth * j;
                    int xr = xl + childWidth;
                    child.layout(xl, columnHeights[j] + margin, xr, columnHeights[j] + childHeight);
                    // The break jumps to the next row, so later columns of this row get no layout
                    // call in this pass.
                    break;
                }
            }
        }

    }

    /**
     * Returns the largest element; the array must be non-empty because the scan starts from
     * nums[0].
     */
    private int getMax(int[] nums) {
        int max = nums[0];
        for (int i = 0; i < nums.length; i++) {
            if (max < nums[i]) {
                max = nums[i];
            }
        }
        return max;
    }
}
