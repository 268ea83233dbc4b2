/*
 * Hosts one embedded picker activity at a time inside a TabHost, chosen by four custom tab
 * buttons. The pickers are mixed image-video, album, video and camera, and each intent is tagged
 * with type "product". On a button click setTabSelect greys every button and whitens the clicked
 * one. It then clears the TabHost, adds only the chosen tab and sets the status bar colour. The
 * screen opens on the album tab.
 */
package com.dorvofen.app.hapu.activity.product.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseTabActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.TabImageActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.TabImageVideoActivity;
import com.dorvofen.app.hapu.activity.dynamic.add.TabVideoActivity;
import com.dorvofen.app.hapu.activity.util.TakeActivity;

import qiu.niorgai.StatusBarCompat;

//用于选择视频或图片的选择
public class ProductAddSelectImageActivity extends BaseTabActivity {
    TabHost tabHost;
    TabWidget tabWidget;
    private LinearLayout tabButton1;//直播
    private LinearLayout tabButton2;//相册
    private LinearLayout tabButton3;//视频
    private LinearLayout tabButton4;//拍照
    /**
     * Intents are built once in onCreate and reused as tab content each time a tab is re-added.
     */
    Intent intent1, intent2, intent3, intent4, intent5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_add_select_image);

        tabHost = getTabHost();
        tabWidget = getTabWidget();
        // The stock tab strip is hidden; the tabButton layouts act as the visible tabs.
        tabWidget.setStripEnabled(false);

        tabButton1 = (LinearLayout) findViewById(R.id.tabButton1);
        tabButton2 = (LinearLayout) findViewById(R.id.tabButton2);
        tabButton3 = (LinearLayout) findViewById(R.id.tabButton3);
        tabButton4 = (LinearLayout) findViewById(R.id.tabButton4);
        tabButton1.setOnClickListener(new OnTabChangeListener());
        tabButton2.setOnClickListener(new OnTabChangeListener());
        tabButton3.setOnClickListener(new OnTabChangeListener());
        tabButton4.setOnClickListener(new OnTabChangeListener());

        intent1 = new Intent(this, TabImageVideoActivity.class);
        intent2 = new Intent(this, TabImageActivity.class);
        intent3 = new Intent(this, TabVideoActivity.class);
        intent4 = new Intent(this, TakeActivity.class);
        intent1.putExtra("type", "product");
        intent2.putExtra("type", "product");
        intent3.putExtra("type", "product");
        intent4.putExtra("type", "product");

        // Opens on index 1, the album picker.
        setTabSelect(tabButton2, 1);
    }

    /**
     * Maps each button id to a tab index from 0 to 3; other ids are ignored.
     */
    class OnTabChangeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tabButton1) {
                setTabSelect(v, 0);
            } else if (v.getId() == R.id.tabButton2) {
                setTabSelect(tabButton2, 1);
            } else if (v.getId() == R.id.tabButton3) {
                setTabSelect(v, 2);
            } else if (v.getId() == R.id.tabButton4) {
                setTabSelect(v, 3);
            }

        }
    }

    /**
     * v must be a LinearLayout whose first child is a TextView. Every tab is cleared and exactly
     * one is added, so setCurrentTab(0) always selects the one just added. Index 0 gets a white
     * status bar and the others black.
     */
    private void setTabSelect(View v, int index) {
        resetTab(tabButton1);
        resetTab(tabButton2);
        resetTab(tabButton3);
        resetTab(tabButton4);

        ((TextView) ((LinearLayout) v).getChildAt(0)).setTextColor(getResources().getColor(R.color.white));

        //删除原有的Tab
        tabHost.clearAllTabs();

        if (index == 0) {
            //图片视频界面
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
            tabHost.addTab(tabHost.newTabSpec("app_zhibo").setIndicator("直播").setContent(intent1));
        } else if (index == 1) {
            //选择图片界面
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));
            tabHost.addTab(tabHost.newTabSpec("app_image_video").setIndicator("相册").setContent(intent2));
        } else if (index == 2) {
            //视频界面
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));
            tabHost.addTab(tabHost.newTabSpec("app_image").setIndicator("视频").setContent(intent3));
        } else if (index == 3) {
            //拍照界面
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));
            tabHost.addTab(tabHost.newTabSpec("app_video").setIndicator("拍照").setContent(intent4));
        }

        tabHost.setCurrentTab(0);
    }

    /**
     * Greys the label in child 0 and makes child 1 invisible; the button must be a LinearLayout
     * with at least two children.
     */
    private void resetTab(View v) {
        ((TextView) ((LinearLayout) v).getChildAt(0)).setTextColor(getResources().getColor(R.color.gray_text));
        ((LinearLayout) v).getChildAt(1).setVisibility(View.INVISIBLE);
    }

    /**
     * Result code values declared for this screen.
     */
    public static final int RESULT_CODE_ADD_IMAGE = 12312435;
    public static final int RESULT_CODE_ADD_VIDEO = 12312439;

}
