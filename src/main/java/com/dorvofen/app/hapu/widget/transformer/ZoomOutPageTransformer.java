package com.dorvofen.app.hapu.widget.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer that shrinks and fades neighbouring pages, with the scale bounded at MIN_SCALE
 * and the alpha at MIN_ALPHA.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;
    @Override
    public void transformPage(View page, float position) {
        // This method will be called for each of the pages
        // param page - View to transform
        // param position - position of the page relative to
        // the current front-and-center position of the pager. 0 is front and
        // center. 1 is one full
        // page position to the right, and -1 is one page position to the left.

        final int pageWidth = page.getWidth();
        final int pageHeight = page.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0);

        } else if (position <= 1) { // [-1,1]

            // At position 0.1 the scale is max(0.85, 0.9) = 0.9; from position 0.15 outward it
            // stays at 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Margin comes from the page height, so the horizontal pull depends on the page
            // height, not the page width.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            if (position < 0) {
                // Nets to vertMargin / 2, pulling left pages toward the centre; the branch below
                // mirrors it for right pages.
                page.setTranslationX(vertMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-vertMargin + vertMargin / 2);
            }
            // Scale the page down (between MIN_SCALE and 1)
            page.setScaleX(scaleFactor);
            // Alpha maps scale 0.85..1 onto 0.5..1, so at scale 0.9 the alpha is 0.5 + (0.05 /
            // 0.15) * 0.5 ≈ 0.667.
            page.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
        }
    }
}
