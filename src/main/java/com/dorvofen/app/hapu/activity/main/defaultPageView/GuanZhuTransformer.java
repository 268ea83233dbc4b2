/*
 * Supplies a ViewPager page transformer whose transformPage leaves every page as it is.
 */
package com.dorvofen.app.hapu.activity.main.defaultPageView;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GuanZhuTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
    }
}
