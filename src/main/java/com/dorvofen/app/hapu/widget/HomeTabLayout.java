/*
 * A tab strip that inflates a layout containing a MagicIndicator and, once init is called, fills
 * it with one title per page of a CustViewPager and an underline indicator. Colors, adjust mode
 * and bold selection are kept in fields set through the setters, and are read when init runs or
 * when the navigator asks its adapter for views, so callers set them before init. Tapping a title
 * moves the pager, and ViewPagerHelper.bind feeds the pager's scroll events back into the
 * indicator so titles and line follow the swipe.
 */
package com.dorvofen.app.hapu.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.CustViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class HomeTabLayout extends LinearLayout {

    CommonNavigator commonNavigator;
    private boolean mAdjustMode;
    MagicIndicator magicIndicator;
    int[] colorNormals;
    int[] colorSelecteds;
    int[] colorIndicators;
    private boolean isSelectBold;

    BaseActivity baseActivity;

    public HomeTabLayout(Context context) {
        super(context);
        initView();
    }

    public HomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The cast requires this view to be created with a BaseActivity context; any other context
        // throws ClassCastException during construction.
        baseActivity = (BaseActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.public_home_tab_anim_view, this);
    }


    public void setColorNormals(int[] colors) {
        colorNormals = colors;
    }

    public void setColorSelecteds(int[] colors) {
        colorSelecteds = colors;
    }

    public void setColorIndicators(int[] colors) {
        colorIndicators = colors;
    }

    public void setAdjustMode(boolean mAdjustMode) {
        this.mAdjustMode = mAdjustMode;
    }

    public void setSelectBold(boolean isSelectBold) {
        this.isSelectBold = isSelectBold;
    }

    public void setIndex(int index) {
    }

    /**
     * Any color array left null gets a default sized to the pager adapter's page count, so the
     * adapter must already be set on the pager when this runs.
     */
    public void init(final CustViewPager viewPager, final String[] titles) {

        if (colorNormals == null) {
            int color = getResources().getColor(R.color.gray_text);
            colorNormals = new int[viewPager.getAdapter().getCount()];
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                colorNormals[i] = color;
            }
        }
        if (colorSelecteds == null) {
            int color = getResources().getColor(R.color.black);
            colorSelecteds = new int[viewPager.getAdapter().getCount()];
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                colorSelecteds[i] = color;
            }
        }
        // Indicator colors default to a copy of the selected colors, which is why this block must
        // run after colorSelecteds has been filled.
        if (colorIndicators == null) {
            colorIndicators = new int[viewPager.getAdapter().getCount()];
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                colorIndicators[i] = colorSelecteds[i];
            }
        }

        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.parseColor("#FFFFFF"));
        commonNavigator = new CommonNavigator(getContext());
        // Sets the scroll pivot to 0.65 of the strip's width, the point the navigator scrolls the
        // selected tab toward when titles overflow.
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(mAdjustMode);


        // The indicator line is drawn on the top side, and the Y offset set below positions it
        // relative to that edge.
        commonNavigator.setIndicatorOnTop(true);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return viewPager.getAdapter().getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Titles and colors are read by page index, so arrays passed in must hold at least
                // one entry per page. A shorter array throws here, the exception is swallowed and
                // a null title view is returned for that page.
                try {
                    SimplePagerTitleView simplePagerTitleView = new CustTabLayoutTitleView(context);
                    simplePagerTitleView.setText(titles[index]);

                    simplePagerTitleView.setSelectBold(isSelectBold);


                    simplePagerTitleView.setBackground(getResources().getDrawable(R.drawable.bg_ripple));
                    simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    simplePagerTitleView.setNormalColor(colorNormals[index]);
                    simplePagerTitleView.setSelectedColor(colorSelecteds[index]);
                    // Clicking a title only changes the pager page; the indicator's selection then
                    // updates through the pager binding made at the end of init.
                    simplePagerTitleView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem(index);
                        }
                    });
                    return simplePagerTitleView;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                try {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // In wrap-content mode the line width follows the width of the title text
                    // rather than the whole tab.
                    indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                    indicator.setLineHeight(UIUtil.dip2px(context, 5));

                    indicator.setRoundRadius(UIUtil.dip2px(context, 3));

                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));

                    // setColors takes boxed Integer values, so the int array is copied element by
                    // element. Each color belongs to the page at the same index.
                    Integer[] arr = new Integer[colorIndicators.length];
                    for (int i = 0; i < colorIndicators.length; i++) {
                        arr[i] = colorIndicators[i];
                    }
                    indicator.setColors(arr);
                    indicator.setYOffset(ToolUtil.dip2px(HomeTabLayout.this.getContext(), 12));
                    indicator.setAlpha(0.6f);

                    return indicator;
                } catch (Exception e) {
                    return null;
                }
            }
        });
        // The navigator has to be attached before binding, because the binding forwards page
        // events to whatever navigator the indicator holds.
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Returns null until init has run.
     */
    public CommonNavigator getCommonNavigator() {

        return commonNavigator;

    }
}
