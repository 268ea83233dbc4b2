/*
 * Animates a full-screen publish picker that lives in the tab activity's layout. show resets two
 * images and a subtitle to offscreen margins, fades the overlay in, slides the images toward the
 * centre, flips and fades in their two backgrounds, and lifts the subtitle into place. Once the
 * slide ends, the images drop down in a second step. Overlay opacity is shared state: a background
 * thread steps the alpha field and a main-thread handler applies it and toggles visibility. hide
 * and the close button run the reverse fade, which ends with the overlay gone.
 */
package com.dorvofen.app.hapu.activity.main.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.activity.common.BaseTabActivity;
import com.dorvofen.app.hapu.activity.main.util.Rotate3D;
import com.dorvofen.app.hapu.model.UserInfo;
import com.dorvofen.app.hapu.util.ToolUtil;

public class PublishPreView {
    BaseTabActivity baseTabActivity;
    UserInfo userInfo;
    View preView;
    ImageView imgPublish1,imgPublish2;
    RelativeLayout contentBg1,contentBg2;
    TextView txtTopText1,txtTopText2;
    int random=0;
    boolean isShow;
    int dp130,dp65 ;
    ValueAnimator valueAnimator1  ;
    ValueAnimator valueAnimator2  ;


    public PublishPreView(BaseTabActivity baseTabActivity, View preView) {
        this.baseTabActivity = baseTabActivity;
        this.preView = preView;
        // A missing user is replaced by an empty UserInfo so the greeting below can still be
        // built.
        userInfo=baseTabActivity.getCurrentUserInfo();
        if(userInfo==null){
            userInfo=new UserInfo();
        }
        // These views are looked up in the whole activity, while the close button is looked up
        // inside preView.
        imgPublish1 = (ImageView)baseTabActivity.findViewById(R.id.imgPublish1);
        imgPublish2 = (ImageView)baseTabActivity.findViewById(R.id.imgPublish2);
        contentBg1 = (RelativeLayout)baseTabActivity.findViewById(R.id.contentBg1);
        contentBg2 = (RelativeLayout)baseTabActivity.findViewById(R.id.contentBg2);
        txtTopText1 = (TextView)baseTabActivity.findViewById(R.id.txtTopText1);
        txtTopText2 = (TextView)baseTabActivity.findViewById(R.id.txtTopText2);
        txtTopText1.setText("Hi，"+userInfo.getNickName());
        preView.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HideThread().start();
            }
        });

        // dp130 is negative because it is the offscreen starting margin. At density 2 it is -260
        // px and dp65 is 130 px.
        dp130= -ToolUtil.dip2px(baseTabActivity,130);
         dp65= ToolUtil.dip2px(baseTabActivity,65);
        // Both animators are created once here and reused on every show.
        valueAnimator1  = ValueAnimator.ofInt(dp130,0);
        valueAnimator2  = ValueAnimator.ofInt(0,dp65);
    }
    public void show(){
        isShow=true;
        random= ToolUtil.getRandom(0,3);
        // Margins go back to their offscreen values before the animators start, so each show
        // begins from the same positions.
        reset();
        new BlurThread().start();
        // Each frame moves imgPublish1's right margin and imgPublish2's left margin together, so
        // the two images slide in from opposite sides, for example from -260 to 0 px over one
        // second.
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) imgPublish1.getLayoutParams();
                layoutParams.rightMargin=value;
                imgPublish1.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams) imgPublish2.getLayoutParams();
                layoutParams2.leftMargin=value;
                imgPublish2.setLayoutParams(layoutParams2);
                // At the final value 0, the drop step starts after a 200 ms pause, posted through
                // a Handler on the current thread's looper.
                if(value==0){
                    new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            startAnimator2();
                        }
                    }.sendEmptyMessageDelayed(0,200);
                }
            }
        });

        valueAnimator1.setDuration(1000).start();


        // The backgrounds turn about the Y axis from opposite sides, 180 and -180 degrees, to
        // face-on in one second at constant speed, while the alpha animator below fades them in
        // over the first half second.
        ObjectAnimator fAnimator = ObjectAnimator.ofFloat(contentBg1, "rotationY",  new float[]{180.0F, 0.0F});
        fAnimator.setInterpolator(new LinearInterpolator());
        fAnimator.setDuration(1000).start();
        ObjectAnimator fAnimator2 = ObjectAnimator.ofFloat(contentBg2, "rotationY",  new float[]{-180.0F, 0.0F});
        fAnimator2.setInterpolator(new LinearInterpolator());
        fAnimator2.setDuration(1000).start();

                ValueAnimator animiton=ValueAnimator.ofFloat(0, 1);
                animiton.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        contentBg1.setAlpha(value);
                        contentBg2.setAlpha(value);
                    }
                } );
                animiton.setDuration(500).start();

        // The subtitle's bottom margin shrinks from dp65 to 0 over 600 ms, so it rises into its
        // resting place.
        ValueAnimator txtTopText2ValueAnimator = ValueAnimator.ofInt(dp65,0);
        txtTopText2ValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) txtTopText2.getLayoutParams();
                layoutParams.bottomMargin=value;
                txtTopText2.setLayoutParams(layoutParams);
            }
        } );
        txtTopText2ValueAnimator.setDuration(600).start();
    }
    /**
     * Builds a Rotate3D that pivots on the view's centre with depth (screen width - 40 dp) / 2,
     * for example (1080 - 120) / 2 = 480 px at density 3, and plays it for 600 ms with
     * acceleration. Width and height are read here, so the view must already be laid out.
     */
    private void applyRotation(View view, float start, float end) {
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        float depthZ = (ToolUtil.getScreentWidth(baseTabActivity)- ToolUtil.dip2px(baseTabActivity,40)) / 2.0f;

        final Rotate3D rotation =new Rotate3D(start, end, centerX, centerY,depthZ, true);
        rotation.setDuration(600);
        rotation.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(rotation);
    }
    /**
     * Sets both images to top margin 0 and dp130 side margins, and the subtitle to a dp65 bottom
     * margin, matching each animator's start value.
     */
    private void reset(){

        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) imgPublish1.getLayoutParams();
        layoutParams.topMargin=0;
        layoutParams.rightMargin=dp130;
        imgPublish1.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams) imgPublish2.getLayoutParams();
        layoutParams2.topMargin=0;
        layoutParams2.leftMargin=dp130;
        imgPublish2.setLayoutParams(layoutParams2);

        LinearLayout.LayoutParams layoutParams3=(LinearLayout.LayoutParams) txtTopText2.getLayoutParams();
        layoutParams3.bottomMargin=dp65;
        txtTopText2.setLayoutParams(layoutParams3);

        imgPublish1.setVisibility(View.VISIBLE);
        imgPublish2.setVisibility(View.VISIBLE);
    }
    /**
     * Second step: both images' top margins grow from 0 to dp65, lowering them together by 65 dp
     * over 600 ms.
     */
    private void startAnimator2(){
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) imgPublish1.getLayoutParams();
                layoutParams.topMargin=value;
                imgPublish1.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams) imgPublish2.getLayoutParams();
                layoutParams2.topMargin=value;
                imgPublish2.setLayoutParams(layoutParams2);
                if(value==dp65){

                }
            }
        });
        valueAnimator2.setDuration(600).start();
    }

    public void hide(){
        // isShow turns false at once, before the fade-out completes.
        isShow=false;
        new HideThread().start();
    }
    public boolean isShow(){
        return isShow;
    }


    float maxAlpha =1.0f;
    float alpha=0;
    /**
     * Created when the object is built, so it binds to that thread's looper; PublishPreView must
     * be constructed on the main thread for these view updates. Each message applies the current
     * alpha and sets the overlay GONE only at zero or below.
     */
    Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            preView.setAlpha(alpha);
            if(alpha<=0){
                preView.setVisibility(View.GONE);
            }
            else{
                preView.setVisibility(View.VISIBLE);
            }
        }
    };
    class BlurThread extends Thread {
        @Override
        public void run() {
            // Adds 0.05 every 20 ms until alpha passes maxAlpha, which is about 21 steps or
            // roughly 420 ms from 0. It continues from whatever alpha currently holds rather than
            // resetting it.
            while(alpha<= maxAlpha){
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                alpha+= (double)0.05;
                handler.sendEmptyMessage(0);
            }
        }
    }
    class HideThread extends Thread {
        @Override
        public void run() {
            // Starts from full opacity whatever the current alpha is, and steps down until below
            // 0, so the last message hides the overlay.
            alpha= maxAlpha;
            while(alpha>=0){
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                alpha-= (double)0.05;
                handler.sendEmptyMessage(0);
            }
        }
    }

}
