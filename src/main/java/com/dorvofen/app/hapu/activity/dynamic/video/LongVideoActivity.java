/*
 * Shows a long video on two pages of a pager, an info page first and a comment list page second,
 * with two tabs above them. Clicking a tab moves the pager to the index stored in that tab's tag.
 * The pager's page listener then calls the private setTab(int), which redraws the tab highlight.
 * The highlight therefore follows the page whether the change came from a swipe or from a tab
 * click.
 */
package com.dorvofen.app.hapu.activity.dynamic.video;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.dynamic.video.longVideo.LongVideoInfoView;
import com.dorvofen.app.hapu.activity.dynamic.video.longVideo.LongVideoPingListView;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 长视频
 */
public class LongVideoActivity extends BaseActivity {
    CustViewPager viewPager;
    List<BaseView> viewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_video_long);

        viewPager = findViewById(R.id.viewPager);

        // The order of adding fixes each page's position: LongVideoInfoView is index 0 and
        // LongVideoPingListView is index 1, matching the two tabs that setTab(int) highlights.
        viewList.add(new LongVideoInfoView(this));
        viewList.add(new LongVideoPingListView(this));
        // Swiping pages, and the tab click handler's switch of viewPager, update the tab highlight
        // here.
        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                setTab(position);
            }
        });
    }

    //tab点击事件
    public void setTab(View view) {
        // The clicked tab's tag must hold a page index as text, for example "1" for the second
        // page. A view without a tag throws NullPointerException, and a non-numeric tag throws
        // NumberFormatException.
        viewPager.setCurrentItem(Integer.parseInt(view.getTag().toString()));
    }

    //设置选择的tab
    private void setTab(int pos) {
        // Both underlines and both labels are reset first, so only the newly selected tab stays
        // marked, whichever tab was active before.
        findViewById(R.id.split1).setVisibility(View.INVISIBLE);
        findViewById(R.id.split2).setVisibility(View.INVISIBLE);

        TextView txtTab1 = findViewById(R.id.txtTab1);
        TextView txtTab2 = findViewById(R.id.txtTab2);

        txtTab1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        txtTab2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // Only position 0 picks the first tab; every other position highlights the second tab.
        if (pos == 0) {
            txtTab1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            findViewById(R.id.split1).setVisibility(View.VISIBLE);
        } else {
            txtTab2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            findViewById(R.id.split2).setVisibility(View.VISIBLE);
        }
    }
}
