/*
 * Builds a tab strip over a CustViewPager with the MagicIndicator library. init creates a
 * CommonNavigator whose adapter gives each pager page a title view and a rounded line indicator,
 * then binds the strip to the pager so swipes and taps stay in step. Colour arrays, bold
 * selection, adjust mode and minimum widths are read during init or when titles are built, so set
 * them first; init fills any missing colour array with defaults. setIcons reads title views from
 * the navigator that init creates, so it must come afterwards. An optional title-click callback
 * can veto page changes.
 */
package com.dorvofen.app.hapu.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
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

/**
 * 这个类必传的参数有
 *      1、viewpager
 *      2、titles
 */
public class CustTabLayout extends LinearLayout {

    MagicIndicator magicIndicator;
    BaseActivity baseActivity;
    CommonNavigator commonNavigator;
    int[] colorNormals;
    int[] colorSelecteds;
    int[] colorIndicators;
    int[] icons;
    int[] minWidths;
    private boolean isSelectBold;
    private boolean mAdjustMode;

    public CustTabLayout(Context context) {
        super(context);
        initView();
    }
    public CustTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // The hosting context must be a BaseActivity; any other context throws ClassCastException
        // during construction.
        baseActivity= (BaseActivity) this.getContext();
        LayoutInflater.from(this.getContext()).inflate(R.layout.public_cust_tab_anim_view,this);
    }
    public void setColorNormals(int[] colorNormals) {
        this.colorNormals = colorNormals;
    }
    public void setColorSelecteds(int[] colorSelecteds) {
        this.colorSelecteds = colorSelecteds;
    }
    public void setColorIndicators(int[] colorIndicators) {
        this.colorIndicators = colorIndicators;
    }
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }
    public void setSelectBold(boolean selectBold) {
        this.isSelectBold = selectBold;
    }


    /**
     * The pager must already have an adapter, and titles needs at least as many entries as its
     * page count, since getTitleView indexes titles by page.
     */
    public void init(final CustViewPager viewPager,final String[] titles){
        // Defaults give one entry per page, e.g. three pages yield three gray_text entries; a
        // caller-supplied array shorter than the page count fails when a title at a higher index
        // is built.
        if(colorNormals==null){
            int colorNormal= this.getResources().getColor(R.color.gray_text);
            colorNormals=new int[viewPager.getAdapter().getCount()];
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                colorNormals[i]=colorNormal;
            }
        }

        if(colorSelecteds==null){
            int colorSelected=this.getResources().getColor(R.color.black);
            colorSelecteds=new int[viewPager.getAdapter().getCount()];
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                colorSelecteds[i]=colorSelected;
            }
        }

        // Without explicit indicator colours the line copies each tab's selected text colour; this
        // runs after the selected defaults, so colorSelecteds is not null here.
        if(colorIndicators==null){
            colorIndicators=new int[viewPager.getAdapter().getCount()];
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                colorIndicators[i]=colorSelecteds[i];
            }
        }

        magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.parseColor("#FFFFFF"));
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.65f);
        // Read only here, so calling setAdjustMode after init has no effect.
        commonNavigator.setAdjustMode(mAdjustMode);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Asks the adapter each time rather than using a stored count.
                return viewPager.getAdapter().getCount();
            }
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new CustTabLayoutTitleView(context);

                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setSelectBold(isSelectBold);
                simplePagerTitleView.setNormalColor(colorNormals[index]);
                simplePagerTitleView.setSelectedColor(colorSelecteds[index]);
                // A minimum width applies only to indices the array covers; with two entries, the
                // third tab keeps its natural width.
                if(minWidths!=null&&minWidths.length-1>=index){
                    simplePagerTitleView.setMinWidth(minWidths[index]);
                }
                simplePagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a callback set, the page changes only when it returns true; without
                        // one, every tap selects the page.
                        if(onTitleClickLisetner!=null){
                            if(onTitleClickLisetner.onClick(index, (CustTabLayoutTitleView)v)){
                                viewPager.setCurrentItem(index);
                            }
                        }else {
                            viewPager.setCurrentItem(index);
                        }

                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                // Copied into boxed values because setColors takes Integer arguments rather than
                // an int array.
                Integer [] iColors=new Integer[colorIndicators.length];
                for (int i = 0; i < colorIndicators.length; i++) {
                    iColors[i]=colorIndicators[i];
                }
                indicator.setColors(iColors);
                indicator.setYOffset(ToolUtil.dip2px(getContext(),8));
                return indicator;
            }


        });
        magicIndicator.setNavigator(commonNavigator);
        // Links pager scroll and selection events to the strip so the indicator follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Null until init has run.
     */
    public CommonNavigator getCommonNavigator() {
        return commonNavigator;
    }

    /**
     * commonNavigator is null before init; icon i goes on title i, to the right of the text, 12 dp
     * square with a 5 px gap.
     */
    public void setIcons(int...drawbles){
        int dp=ToolUtil.dip2px(getContext(),12);
        this.icons=drawbles;
        for (int i = 0; i < drawbles.length; i++) {
            SimplePagerTitleView simplePagerTitleView = (SimplePagerTitleView) commonNavigator.getPagerTitleView(i);
            // Bounds are set by hand because setCompoundDrawables uses the drawable's current
            // bounds instead of its intrinsic size.
            Drawable drawable=getResources().getDrawable(drawbles[i]);
            drawable.setBounds(0,0,dp,dp);
            simplePagerTitleView.setCompoundDrawablePadding(5);
            simplePagerTitleView.setCompoundDrawables(null,null,drawable,null);
        }
    }

    public void setIndex(int index){
    }


    /**
     * Read when the title views are built, so set this before init.
     */
    public void setMinWidths(int...minWidths){
        this.minWidths=minWidths;
    }

    private OnTitleClickLisetner onTitleClickLisetner;
    public void setOnTitleClickLisetner(OnTitleClickLisetner onTitleClickLisetner) {
        this.onTitleClickLisetner = onTitleClickLisetner;
    }
    /**
     * Return true to let the tap switch the page, or false to keep the current one.
     */
    public interface OnTitleClickLisetner{
        boolean onClick(int pos, CustTabLayoutTitleView view);
    }
}
