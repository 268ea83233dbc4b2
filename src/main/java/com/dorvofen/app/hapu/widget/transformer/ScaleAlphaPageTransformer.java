/*
 * ViewPager calls transformPage for each page as it scrolls; the page's distance from center,
 * capped at 1, sets its scale and alpha.
 */
package com.dorvofen.app.hapu.widget.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Cards beside the current one shrink (scale) and fade (alpha) the further they are from it.
 */
public class ScaleAlphaPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;
    /**
     * Both effects are off until setType turns them on.
     */
    private boolean scale;
    private boolean alpha;

    public void setType(boolean scale, boolean alpha) {
        this.scale = scale;
        this.alpha = alpha;
    }

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the centered page and ±1 for a page one step away; the clamp holds
        // pages further off at the minimum. Example: a position of 0.5 gives a scale of 0.925 and
        // an alpha of 0.75.
        float distance = Math.min(Math.abs(position), 1);
        if (scale) {
            float factor = 1 - (1 - MIN_SCALE) * distance;
            page.setScaleX(factor);
            page.setScaleY(factor);
        }
        if (alpha) {
            page.setAlpha(1 - (1 - MIN_ALPHA) * distance);
        }
    }
}
