/*
 * Hosts a five-tab chooser for making a post: text, image/video album, image album, video recorder
 * and camera, each a separate activity embedded in a TabHost. Custom LinearLayout buttons stand in
 * for the tab strip, and a click rebuilds the TabHost with just the chosen tab's Intent, recolours
 * the buttons and sets a status-bar style for that tab. The five Intents are built once in
 * onCreate, and the image album tab (index 2) opens first. A recorded video comes back through
 * submitVideo, which passes its path, cover and size to the caller and closes.
 */
package com.dorvofen.app.hapu.activity.dynamic.add;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.RenderingMode;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;
import com.aliyun.svideosdk.mixrecorder.MixAudioSourceType;
import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseTabActivity;
import com.dorvofen.app.hapu.activity.util.TakeActivity;
import com.dorvofen.app.hapu.util.PathUtil;

import java.util.Map;

import qiu.niorgai.StatusBarCompat;

public class DynamicAddSelectImageActivity extends BaseTabActivity {
    private static final String INTENT_PARAM_KEY_ENTRANCE = "entrance";
    private static final String INTENT_PARAM_KEY_VALUE = "svideo";
    /**
     * Intents for the five tabs in button order; intent1 forwards the socialId and socialTitle
     * this activity received, and intent5 carries type "dynamic".
     */
    Intent intent1;
    Intent intent2;
    Intent intent3;
    Intent intent4;
    Intent intent5;
    /**
     * Each button is a LinearLayout whose child 0 is a TextView label and whose child 1 is an
     * indicator; resetTab and setTabSelect depend on that order.
     */
    private LinearLayout tabButton1;
    private LinearLayout tabButton2;
    private LinearLayout tabButton3;
    private LinearLayout tabButton4;
    private LinearLayout tabButton5;
    TabHost tabHost;
    TabWidget tabWidget;

    /**
     * Result codes for the caller; in this class only RESULT_CODE_ADD_VIDEO is set, by
     * submitVideo.
     */
    public static final int RESULT_CODE_ADD_IMAGE = 12312445;
    public static final int RESULT_CODE_ADD_TEXT = 12312444;
    public static final int RESULT_CODE_ADD_VIDEO = 12312447;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_add_select_image);

        tabHost = getTabHost();
        tabWidget = getTabWidget();
        // The default strip is turned off because the tabButton layouts serve as the visible tabs.
        tabWidget.setStripEnabled(false);

        tabButton1 = findViewById(R.id.tabButton1);
        tabButton2 = findViewById(R.id.tabButton2);
        tabButton3 = findViewById(R.id.tabButton3);
        tabButton4 = findViewById(R.id.tabButton4);
        tabButton5 = findViewById(R.id.tabButton5);

        // Each button gets its own OnTabChangeListener, which maps the clicked id to a tab index.
        tabButton1.setOnClickListener(new OnTabChangeListener());
        tabButton2.setOnClickListener(new OnTabChangeListener());
        tabButton3.setOnClickListener(new OnTabChangeListener());
        tabButton4.setOnClickListener(new OnTabChangeListener());
        tabButton5.setOnClickListener(new OnTabChangeListener());

        intent1 = new Intent(this, TabTextActivity.class);
        intent1.putExtra("socialId", getIntent().getStringExtra("socialId"));
        intent1.putExtra("socialTitle", getIntent().getStringExtra("socialTitle"));

        intent2 = new Intent(this, TabImageVideoActivity.class);
        intent3 = new Intent(this, TabImageActivity.class);
        // The recorder Intent is built in advance with the fixed settings from createIntent.
        intent4 = createIntent();
        intent5 = new Intent(this, TakeActivity.class);
        intent5.putExtra("type", "dynamic");

        // Opens on the image album tab.
        setTabSelect(tabButton3, 2);
    }


    /**
     * Shows or hides the contentTab container that holds the tab buttons.
     */
    @Override
    public void hideTabHost() {
        findViewById(R.id.contentTab).setVisibility(View.GONE);
    }

    @Override
    public void showTabHost() {
        findViewById(R.id.contentTab).setVisibility(View.VISIBLE);
    }

    /**
     * Greys every label and hides every indicator, then colours only the chosen label white; for
     * example, index 3 selects the recorder tab with a translucent status bar.
     */
    private void setTabSelect(View view, int index) {
        resetTab(tabButton1);
        resetTab(tabButton2);
        resetTab(tabButton3);
        resetTab(tabButton4);
        resetTab(tabButton5);
        ((TextView) ((LinearLayout) view).getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
        // Removing the previous tab leaves the TabHost holding at most one tab at a time.
        tabHost.clearAllTabs();
        if (index == 0) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

            tabHost.addTab(tabHost.newTabSpec("app_text")
                    .setIndicator("心情")
                    .setContent(intent1));
        } else if (index == 1) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
            tabHost.addTab(tabHost.newTabSpec("app_image_video")
                    .setIndicator("影集")
                    .setContent(intent2));
        } else if (index == 2) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));
            tabHost.addTab(tabHost.newTabSpec("app_image")
                    .setIndicator("相册")
                    .setContent(intent3));
        } else if (index == 3) {
            // The recorder tab draws under a translucent status bar; the other tabs set it white
            // (text, image/video album) or black (image album, camera).
            StatusBarCompat.translucentStatusBar(this, true);
            tabHost.addTab(tabHost.newTabSpec("app_video")
                    .setIndicator("视频")
                    .setContent(intent4));
        } else if (index == 4) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black));
            tabHost.addTab(tabHost.newTabSpec("app_take")
                    .setIndicator("拍照")
                    .setContent(intent5));
        }

        // Index 0 selects the new tab whatever was chosen, because only one tab exists after
        // clearAllTabs.
        tabHost.setCurrentTab(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to each entry of the activities list inherited from
        // BaseTabActivity, but only on API 23 and above, where runtime permissions exist.
        for (int i = 0; i < activities.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//M=23
                activities.get(i).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * The branch for button 2 passes the tabButton2 field rather than view; when that button is
     * clicked, both refer to the same object.
     */
    class OnTabChangeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tabButton1) {
                setTabSelect(view, 0);
            } else if (view.getId() == R.id.tabButton2) {
                setTabSelect(tabButton2, 1);
            } else if (view.getId() == R.id.tabButton3) {
                setTabSelect(view, 2);
            } else if (view.getId() == R.id.tabButton4) {
                setTabSelect(view, 3);
            } else if (view.getId() == R.id.tabButton5) {
                setTabSelect(view, 4);
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE so the indicator keeps its space and the button layout does
     * not shift.
     */
    private void resetTab(View view) {
        LinearLayout ll = (LinearLayout) view;
        ((TextView) ll.getChildAt(0)).setTextColor(getResources().getColor(R.color.gray_text));
        ll.getChildAt(1).setVisibility(View.INVISIBLE);
    }

    /**
     * Path and thumbnail come from the map that getIntentData builds from data, under the keys
     * "video_path" and "video_thumbnail"; width, height and duration are read as raw extras and
     * sent on as Strings.
     */
    public void submitVideo(Intent data) {
        Map<String, String> opts = getIntentData(data);
        Intent intent = new Intent();
        intent.putExtra("videoPath", opts.get("video_path"));
        intent.putExtra("cover", opts.get("video_thumbnail"));
        intent.putExtra("width", "" + data.getIntExtra("videoWidth", 0));
        intent.putExtra("height", "" + data.getIntExtra("videoHeight", 0));
        // Integer division by 1000 happens before the value becomes a String, so 12345 becomes
        // "12", and a missing extra gives "0".
        intent.putExtra("duration", "" + data.getLongExtra("duration", 0) / 1000);
        // ratio is passed on as a float, not a String.
        intent.putExtra("ratio", data.getFloatExtra("key_param_video_ratio", 0));
        setResult(RESULT_CODE_ADD_VIDEO, intent);
        finish();
    }


    /**
     * Configures the recorder with HD quality, hardware H.264, a GOP of 30, no flip and Race
     * rendering, with a maximum duration of 57000 and a minimum of 2000. It then copies selected
     * built values into named extras of an Intent for AlivcSvideoRecordActivity.
     */
    private Intent createIntent() {
        VideoQuality videoQuality = VideoQuality.HD;
        VideoCodecs videoCodec = VideoCodecs.H264_HARDWARE;
        RenderingMode renderingMode = RenderingMode.Race;
        MixAudioSourceType mixAudioSourceType = MixAudioSourceType.Original;
        String mixOutputPath = PathUtil.getImagePath();
        // The background image path is the directory from PathUtil.getImagePath followed by
        // "12.jpg".
        mixOutputPath += "12.jpg";
        AlivcRecordInputParam inputParam = new AlivcRecordInputParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(2)
                .setMaxDuration(57000)
                .setMinDuration(2000)
                .setVideoQuality(videoQuality)
                .setGop(30)
                .setVideoCodec(videoCodec)
                .setIsUseFlip(false)
                .setVideoRenderingMode(renderingMode)
                .setMixAudioSourceType(mixAudioSourceType)
                .setMixBackgroundColor(0xff000000)
                .setMixBackgroundImagePath(mixOutputPath)
                .setMixBackgroundImageMode(1)
                .setMixVideoBorderParam(null)
                .build();

        Intent intent = new Intent(this, AlivcSvideoRecordActivity.class);
        intent.putExtra("mResolutionMode", inputParam.getResolutionMode());
        intent.putExtra("mMaxDuration", inputParam.getMaxDuration());
        intent.putExtra("mMinDuration", inputParam.getMinDuration());
        intent.putExtra("mRatioMode", inputParam.getRatioMode());
        intent.putExtra("mGop", inputParam.getGop());
        // mFrame and videoOutputPath are never set on the builder, so they carry whatever defaults
        // AlivcRecordInputParam gives them.
        intent.putExtra("mFrame", inputParam.getFrame());
        intent.putExtra("mVideoQuality", inputParam.getVideoQuality());
        intent.putExtra("mVideoCodec", inputParam.getVideoCodec());
        intent.putExtra("videoOutputPath", inputParam.getVideoOutputPath());
        intent.putExtra("mRenderingMode", inputParam.getmRenderingMode());
        intent.putExtra("mRecordFlip", inputParam.isUseFlip());
        intent.putExtra("mIsSvideoRace", inputParam.isSvideoRace());

        return intent;
    }
}
