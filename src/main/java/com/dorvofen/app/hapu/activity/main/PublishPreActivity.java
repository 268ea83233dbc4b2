/*
 * Offers two publish choices and reports the user's pick to the caller with a result code before
 * finishing. changeView flips between the panels content1 and content2 inside flContainer using a
 * two-stage 3D rotation. The first stage rotates the container out to ±90 degrees. When it ends,
 * SwapViews hides one panel, shows the other and rotates back from the opposite side to 0. index
 * records which panel is showing, starting at 1, and a video is set up on contentVideo whenever
 * the second panel is entered.
 */
package com.dorvofen.app.hapu.activity.main;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseActivity;
import com.dorvofen.app.hapu.activity.main.util.Rotate3D;
import com.dorvofen.app.hapu.view.JCView;

import qiu.niorgai.StatusBarCompat;

public class PublishPreActivity extends BaseActivity {

    private RelativeLayout content1, content2;
    private FrameLayout flContainer;
    /**
     * 1 while content1 is showing, 0 while content2 is showing; changeView flips it immediately,
     * before the animation finishes.
     */
    private int index = 1;

    public final static int RESULT_CODE_PUBLISH_DYNAMIC = 1231;
    public final static int RESULT_CODE_PUBLISH_PRODUCT = 1232;

    JCView contentVideo;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.publish_pre);
        contentVideo = findViewById(R.id.contentVideo);
        initView();
    }


    public void toAddDynamic(View view) {
        setResult(RESULT_CODE_PUBLISH_DYNAMIC);
        finish();
    }

    public void toAddProduct(View view) {
        setResult(RESULT_CODE_PUBLISH_PRODUCT);
        finish();
    }

    private void initView() {
        flContainer = (FrameLayout) findViewById(R.id.framelayout);
        content1 = (RelativeLayout) findViewById(R.id.content1);
        content2 = (RelativeLayout) findViewById(R.id.content2);
    }


    /**
     * 对外公布的方法，点击按钮时启动动画
     */
    public void changeView(View v) {
        // All playing videos are stopped on every flip, so leaving the video panel stops playback.
        JCView.releaseAllVideos();
        if (index == 1) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.black_text));
            // Tag 1 leads SwapViews to show content2, which enters from -90 degrees after this
            // stage rotates out to 90.
            applyRotation(1, 0, 90);
            index = 0;
            String URL = "http://vfx.mtime.cn/Video/2019/02/04/mp4/190204084208765161.mp4";
            contentVideo.setUp(URL, "");
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
            // Tag 0 is the reverse: rotate out to -90, then content1 enters from 90 degrees.
            applyRotation(0, 0, -90);
            index = 1;
        }
    }

    /**
     * 创建ratation3D动画并启动
     */
    private void applyRotation(int tag, float start, float end) {

        // 获取中点位置
        final float centerX = flContainer.getWidth() / 2.0f;
        final float centerY = flContainer.getHeight() / 2.0f;

        //创建3D旋转
        final Rotate3D rotation = new Rotate3D(start, end, centerX, centerY, 500f, true);
        rotation.setDuration(300);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(tag));

        flContainer.startAnimation(rotation);


    }

    /**
     * 动画执行完毕后实例化一个新的视图进行旋转
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private final int tag;

        private DisplayNextView(int tag) {
            this.tag = tag;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The swap is posted instead of run directly, so the second animation starts on
            // flContainer after this end callback has returned.
            flContainer.post(new SwapViews(tag));
            adjustVisiable();
        }


        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    /**
     * 交换视图，开始第二段旋转动画
     */
    private final class SwapViews implements Runnable {
        private final int tag;

        public SwapViews(int tag) {
            this.tag = tag;
        }

        public void run() {

            if (tag == 0) {
                showView(content1, content2, 90, 0);
            } else if (tag == 1) {
                showView(content2, content1, -90, 0);
            }

        }
    }

    /**
     * Hides gone, shows visiable, and runs the incoming half of the rotation from start to end
     * degrees on flContainer.
     */
    private void showView(RelativeLayout visiable, RelativeLayout gone, int start, int end) {
        // get the center for the clipping correct
        float centerX = visiable.getWidth() / 2.0f;
        float centerY = visiable.getHeight() / 2.0f;

        // A panel that has not been laid out yet reports size 0, so it is measured unconstrained
        // to obtain a usable center.
        if (centerX == 0 || centerY == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            visiable.measure(w, h);
            centerX = visiable.getMeasuredWidth() / 2.0f;
            centerY = visiable.getMeasuredHeight() / 2.0f;
        }

        gone.setVisibility(View.GONE);
        visiable.setVisibility(View.VISIBLE);

        Rotate3D rotation = new Rotate3D(start, end, centerX, centerY, 500f, false);

        rotation.setDuration(300);

        rotation.setInterpolator(new DecelerateInterpolator());
        flContainer.startAnimation(rotation);

    }

    private void adjustVisiable() {
    }
}
