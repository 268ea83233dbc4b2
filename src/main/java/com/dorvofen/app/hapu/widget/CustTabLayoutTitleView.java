/*
 * Serves as the title view for CustTabLayout: instead of blending colours, it switches its text
 * between the normal and selected colours at a set point in the swipe. onLeave and onEnter compare
 * the library's leave and enter fractions with mChangePercent.
 */
package com.dorvofen.app.hapu.widget;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class CustTabLayoutTitleView extends SimplePagerTitleView{
    private float mChangePercent = 0.5f;
    public CustTabLayoutTitleView(Context context) {
        super(context);
    }
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // At the default 0.5, a tab swiped 30% away keeps the selected colour and turns normal
        // once the swipe passes halfway.
        if (leavePercent >= mChangePercent) {
            this.setTextColor(mNormalColor);
        } else {
            this.setTextColor(mSelectedColor);
        }
    }
    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (enterPercent >= mChangePercent) {
            this.setTextColor(mSelectedColor);
        } else {
            this.setTextColor(mNormalColor);
        }
    }
    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index,totalCount);
    }
    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index,totalCount);
    }

    public float getChangePercent() {
        return mChangePercent;
    }

    public void setChangePercent(float changePercent) {
        mChangePercent = changePercent;
    }
}
