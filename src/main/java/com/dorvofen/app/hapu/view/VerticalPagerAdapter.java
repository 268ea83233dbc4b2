/*
 * Pages a list of BaseView objects in a VerticalViewPager and uses each view itself as the page
 * key, so isViewFromObject is an identity check. A page is added to the container when
 * instantiated, gets onCreate only while its isCreate flag is false, and gets onPrepared every
 * time. getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page;
 * saveState returns null, so no page state is saved.
 */
package com.dorvofen.app.hapu.view;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VerticalPagerAdapter extends PagerAdapter {

    public List<BaseView> views = new ArrayList<>();

    /**
     * The list is kept by reference, not copied.
     */
    public VerticalPagerAdapter(List<BaseView> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((VerticalViewPager) container).removeView((View) object);
    }


    @Override
    public int getCount() {
        return views.size();
    }

    // 创建指定位置的页面视图  
    @Override
    public Object instantiateItem(View container, int position) {
        ((VerticalViewPager) container).addView(views.get(position));
        if(!views.get(position).isCreate){
            views.get(position).onCreate();
        }
        views.get(position).onPrepared();
        return views.get(position);
    }

    // 判断是否由对象生成界面  
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return ((arg0 == arg1));
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return views.get(position).getPageTitle();
    }

    public void startUpdate(View arg0) {

    }

    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    public Parcelable saveState() {
        return null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
