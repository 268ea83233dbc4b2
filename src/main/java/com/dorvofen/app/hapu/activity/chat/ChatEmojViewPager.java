/*
 * Splits the full emoji set from EmojiconData into pages of up to 20, builds a ChatEmojView for
 * each and hands them to CustViewPager's init. Emoji and delete taps from each page are forwarded
 * to the one listener set on the pager, so it has to be set before any tap. Page changes update
 * the nav indicator, which must be attached through setViewPagerNav before the first page change.
 */
package com.dorvofen.app.hapu.activity.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvofen.app.hapu.util.emoj.EaseEmojicon;
import com.dorvofen.app.hapu.util.emoj.EmojiconData;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.view.CustViewPagerNav;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojViewPager extends CustViewPager {

    public ChatEmojViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChatEmojViewPager(Context context) {
        super(context);
        initView();
    }


    List<BaseView> viewList = new ArrayList<>();
    private CustViewPagerNav viewPagerNav;

    private void initView() {

        List<EaseEmojicon> list = EmojiconData.getData();
        for (int i = 0; i < list.size(); ) {
            ChatEmojView view  = new ChatEmojView(getContext());
            // Each page takes up to 20 items, three rows of seven less one slot for delete; with
            // 45 emoji the pages cover 0-19, 20-39 and 40-44.
            view.list = list.subList(i, i+(3*7-1)>=list.size()?list.size():i+(3*7-1));
            view.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(EaseEmojicon emojicon) {
                    onItemClickListener.onItemClick(emojicon);
                }

                @Override
                public void onDelete() {
                    onItemClickListener.onDelete();
                }
            });
            viewList.add(view);
            // Advances by the same 20, so pages neither overlap nor skip items.
            i = i+(3*7-1);
        }

        init(viewList, new OnPageListener() {
            @Override
            public void onPageSelected(int i) {
                viewPagerNav.setIndex(i, viewList.size());
            }
        });

    }

    // listener

    public interface OnItemClickListener {
        void onItemClick(EaseEmojicon emojicon);

        void onDelete();
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setViewPagerNav(CustViewPagerNav viewPagerNav) {
        this.viewPagerNav = viewPagerNav;
        // Sets the indicator to page 0 of viewList.size() at once, since initView has already
        // built every page.
        viewPagerNav.setIndex(0, viewList.size());
    }
}
