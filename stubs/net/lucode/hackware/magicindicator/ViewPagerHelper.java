/*
 * Scroll-state changes are not passed on, unlike the library's bind.
 */
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the MagicIndicator library: ties an indicator to a ViewPager's page changes.
 */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
