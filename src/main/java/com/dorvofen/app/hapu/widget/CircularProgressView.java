/*
 * Draws a ring arc of fixed 80 dp radius, centred in the view, in proportion to a progress value
 * from 0 to 100, with the whole-number percentage printed in the middle. setCircleProgress stores
 * the target and starts an ObjectAnimator that drives the progress property from 0, and each frame
 * goes through setProgress, which asks for a redraw. An optional bounce variant overshoots the
 * target before settling on it. The styling setters only store values, and the next onDraw reads
 * them.
 */
package com.dorvofen.app.hapu.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * 自定义View--圆形动画
 */
public class CircularProgressView extends View {

    /**
     * Set in dp and converted once with the system density, so the ring size ignores the view's
     * own size; at density 2 this is 160 px.
     */
    private final float radius = dpToPixel(80); // 半径
    private RectF arcRectF = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator animator;
    /**
     * A percentage that onDraw turns into the sweep angle and the label; the animators write it
     * through setProgress.
     */
    private float progress = 0;
    private int numSize = 45; // 中间数字大小
    private int duration = 1000; // 动画持续时间,默认1000毫秒
    private int CircleStrokeWidth=15; // 圆环描边宽度
    /**
     * Overshoot added to the target in the bounce animation, in the same percent units as
     * progress.
     */
    private int mBounceBackNum=10;
    private int mCircleColor = Color.RED; // 圆环颜色
    private int mTextColor=Color.WHITE; // 文字颜色
    private int[] colorArr={Color.RED,Color.GREEN,Color.BLUE,Color.YELLOW,Color.LTGRAY}; // 圆环渐变色数组
    private boolean isShader=false; // 是否渐变
    private boolean isBounceBack=false; // 是否回弹


    public CircularProgressView(Context context){
        super(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public float getProgress(){
        return progress;
    }

    /**
     * The animators call this on every frame under the property name progress; invalidate
     * schedules the redraw that shows the new value.
     */
    public void setProgress(float progress){
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // Integer halves of the view size, so a width of 301 centres at 150.
        float centerX = getWidth()/2;
        float centerY = getHeight()/2;

        // 画圆形
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(mCircleColor);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(dpToPixel(CircleStrokeWidth));
        // A new gradient is built on every draw because the paint.reset before the text step
        // clears the shader.
        if(isShader){
            LinearGradient shader = new LinearGradient(0,0,100,100,colorArr,null, Shader.TileMode.REPEAT);
            paint.setShader(shader);
        }
        arcRectF.set(centerX-radius, centerY-radius, centerX+radius, centerY+radius);
        // Android measures angles clockwise from three o'clock, so 90 starts at the bottom; the
        // sweep is progress times 3.6, e.g. 50 gives 180 degrees and 100 a full circle.
        canvas.drawArc(arcRectF, 90, progress * 3.6f, false, paint);

        // 画数字
        paint.reset();
        paint.setTextSize(dpToPixel(numSize)); // 数字大小
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(mTextColor);
        paint.setStyle(Paint.Style.FILL);
        // ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically; the cast truncates, so 99.7 shows as 99%.
        canvas.drawText((int)progress + "%",centerX, centerY-(paint.ascent()+paint.descent())/2, paint);
    }

    /**
     * circleProgress 动画
     * @param progress
     */
    public void setCircleProgress(float progress){
        // Stored first because both animators read this field to build their end values.
        this.progress=progress;
        // Bounce runs only while target plus overshoot stays below 100: target 80 with overshoot
        // 10 peaks at 90, but target 95 would reach 105 and falls back to the plain animation.
        if (isBounceBack&&!(progress+mBounceBackNum>=100)){
            beginBounceBackAnimator(); // 开启回弹效果
        }else {
            beginAnimator();
        }
    }

    /**
     * 设置中间数字大小
     * @param numSize
     */
    public void setNumSize(int numSize){
        // Held in dp and read on the next onDraw; nothing is redrawn here.
        this.numSize=numSize;
    }

    /**
     * 设置圆环宽度
     * @param strokeWidth
     */
    public void setCircleStrokeWidth(int strokeWidth){
        this.CircleStrokeWidth=strokeWidth;
    }

    /**
     * 设置动画时间
     */
    public void setAnimatorDuration(int duration){
        this.duration=duration;
    }

    /**
     * 设置圆环颜色,默认红色
     */
    public void setCircleColor(int circleColor){
        this.mCircleColor=circleColor;
    }

    /**
     * 设置文字颜色,默认白色
     * @param textColor
     */
    public void setTextColor(int textColor){
        this.mTextColor=textColor;
    }

    /**
     * 是否开启渐变
     */
    public void isOpenShader(boolean isShader){
        this.isShader=isShader;
    }

    /**
     * 设置圆环渐变颜色数组
     * @param colors
     */
    public void setShaderColorArr(int[] colors){
        // Supplying colours also switches the gradient on.
        isOpenShader(true);
        this.colorArr=colors;
    }

    /**
     * 是否开启圆环回弹效果，默认关闭
     */
    public void isOpenBounceBack(boolean isBounceBack){
        this.isBounceBack=isBounceBack;
    }


    /**
     * 设置圆环回弹数字
     * @param bounceBackNum
     */
    public void setBounceBackNum(int bounceBackNum){
        this.mBounceBackNum=bounceBackNum;
    }

    /**
     * 开启控件动画
     */
    private void beginAnimator() {
        // Always starts from 0, so a repeated call restarts from an empty ring rather than from
        // the current value.
        animator = ObjectAnimator.ofFloat(this, "progress", 0,progress);
        animator.setDuration(duration); // 动画持续时间
        animator.setInterpolator(new FastOutSlowInInterpolator()); // 加速器
        animator.start();
    }

    /**
     * 开启控件动画--回弹效果
     */
    private void beginBounceBackAnimator() {
        // Keyframes: empty at the start, target plus overshoot at the halfway fraction, then the
        // target; e.g. target 60 with overshoot 10 runs 0, 70, 60.
        PropertyValuesHolder valuesHolder=PropertyValuesHolder.ofKeyframe("progress", Keyframe.ofFloat(0f,0f),
                                           Keyframe.ofFloat(0.5f,progress+mBounceBackNum),Keyframe.ofFloat(1f, progress));
        animator = ObjectAnimator.ofPropertyValuesHolder(this, valuesHolder);
        animator.setDuration(duration);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.start();
    }


    /**
     * Uses the device-wide density from system resources, not this view's context.
     */
    private float dpToPixel(float dp){
        return dp*Resources.getSystem().getDisplayMetrics().density;
    }

}
