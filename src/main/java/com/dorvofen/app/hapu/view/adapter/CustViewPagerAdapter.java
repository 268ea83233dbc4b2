/*
 * Pager adapter over a fixed list of BaseView pages, in which each page view is also its own page
 * key. instantiateItem adds the view to a CustViewPager, runs its one-time onCreate subject to the
 * pre-create flag, then calls onPrepared on every instantiation. destroyItem removes the view
 * again. Because getItemPosition returns POSITION_NONE and no state is saved, every
 * notifyDataSetChanged rebuilds all pages.
 */
package com.dorvofen.app.hapu.view.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * isPreCreate 为 false 时，只创建默认显示的页面
 */
public class CustViewPagerAdapter extends PagerAdapter {

    public List<BaseView> views = new ArrayList<>();

    /**
     * When false, only the pager's default page is created on instantiation; the other pages stay
     * uncreated here.
     */
    boolean isPreCreate = true;

    public CustViewPagerAdapter(List<BaseView> views){
        this.views = views;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ViewPager pViewPager = ((ViewPager) container);

        // Any exception thrown during removal is caught and ignored.
        try {
            pViewPager.removeView(views.get(position));
        } catch (Exception e) {

        }

    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return views.get(position).getPageTitle();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        // The container must be a CustViewPager, because the default page index is read from it.
        CustViewPager viewPager = ((CustViewPager) container);
        viewPager.addView(views.get(position));

        if( views.get(position).isCreate == false ){
            if(isPreCreate){
                views.get(position).onCreate();
            }else{//不加载预存
                //如果是默认显示的页面，就创建
                if(isPreCreate == false && position == viewPager.getDefaultPageIndex() ){
                    views.get(position).onCreate();
                }
            }
        }

        views.get(position).onPrepared();
        return views.get(position);
    }

    public void setIsPreCreate(boolean isPreCreate){
        this.isPreCreate = isPreCreate;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view itself.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(@NonNull View container) {

    }

}
