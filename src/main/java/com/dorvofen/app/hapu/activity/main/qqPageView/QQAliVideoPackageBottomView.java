/*
 * Builds and shows a bottom sheet that splits a video package into tabs of up to 50 videos, one
 * QQAliVideoPackageBottomItemView per tab inside a CustViewPager. show reads sumOfVideo from the
 * package map, sizes the content to half the screen height, styles the tab strip, builds titles
 * and pages, and hands the sheet to the activity; the close icon calls hidePop.
 */
package com.dorvofen.app.hapu.activity.main.qqPageView;

import android.graphics.Color;
import android.view.View;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.util.ToolUtil;
import com.dorvofen.app.hapu.view.BaseView;
import com.dorvofen.app.hapu.view.CustViewPager;
import com.dorvofen.app.hapu.widget.CustTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QQAliVideoPackageBottomView {
    View view;
    BaseActivity baseActivity;
    CustTabLayout tabLayout;
    CustViewPager viewPager;
    List<String> titles = new ArrayList<>();
    List<BaseView> viewList = new ArrayList<>();
    Map<String,String> videoPackage;
    /**
     * Stays 0 when the package has no parseable sumOfVideo, and then no pages are created.
     */
    int sumOfVideo = 0;
    public QQAliVideoPackageBottomView(BaseActivity baseActivity,Map<String,String> videoPackage) {
        this.baseActivity = baseActivity;
        this.videoPackage = videoPackage;
    }
    public void show()
    {
        try {
            sumOfVideo = Integer.parseInt(videoPackage.get("sumOfVideo"));
        }catch(Exception ex){

        }

        view = baseActivity.getLayoutInflater().inflate(R.layout.qq_page_aliplayer_video_package_bottom_view,null);
        view.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.hidePop();
            }
        });
        // The content area is set to half the screen height before the sheet is shown.
        view.findViewById(R.id.content).getLayoutParams().height = (ToolUtil.getScreentHeight(baseActivity)/2);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        // Five identical entries per color array, for normal text, selected text and indicator.
        int[] coNormals = new int[]{Color.parseColor("#555555"),Color.parseColor("#555555")
                ,Color.parseColor("#555555"),Color.parseColor("#555555")
                ,Color.parseColor("#555555")};
        int[] coSelects = new int[]{Color.parseColor("#242424"),Color.parseColor("#242424")
                ,Color.parseColor("#242424"),Color.parseColor("#242424")
                ,Color.parseColor("#242424")};
        int[] coIndicateors = new int[]{Color.parseColor("#5D37FF"),Color.parseColor("#5D37FF")
                ,Color.parseColor("#5D37FF"),Color.parseColor("#5D37FF")
                ,Color.parseColor("#5D37FF")};
        tabLayout.setColorNormals(coNormals);
        tabLayout.setColorSelecteds(coSelects);
        tabLayout.setColorIndicators(coIndicateors);
        tabLayout.setSelectBold(true);
        tabLayout.setAdjustMode(false);

        int NUMBER = 50; //每一页显示多少条视频数据
        int ZI = 0;
        // Each pass covers one page of NUMBER videos and ZI counts pages. Example with sumOfVideo
        // 120: i=0 gives "1-50" and page 1, i=50 gives "51-100" and page 2, i=100 gives "101-120"
        // and page 3.
        for(int i=0;i<sumOfVideo;i=i+NUMBER,ZI++)
        {
            int start = i+1;
            // The last page takes the real total as its upper bound; with exactly 100 videos, i=50
            // reaches 100 here and the title is "51-100".
            if(i + NUMBER >= sumOfVideo)
            {
                //表示剩余不超过一页
                titles.add(start+"-"+sumOfVideo);
            }
            else
            {
                //表示剩余超过一页50条
                titles.add(start+"-"+(i+NUMBER));
            }
            viewList.add(new QQAliVideoPackageBottomItemView(baseActivity).setData(videoPackage,(ZI+1)));//从第一页开始加载
        }

        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int i) {
            }
        });

        // The tab strip is only bound when there is more than one page; with 50 or fewer videos
        // the single page shows without tab titles.
        if (sumOfVideo > 50) {
            tabLayout.init(viewPager,ToolUtil.listToArray(titles));
        }
        baseActivity.showBottomView(view);
    }
}
