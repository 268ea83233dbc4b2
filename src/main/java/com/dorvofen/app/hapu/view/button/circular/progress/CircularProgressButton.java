/*
 * Drives a button's look from one integer set through setProgress: each set stops any spinner,
 * picks a colour and label, and fades the button in. Values strictly between 0 and 100 hide the
 * label and make onDraw draw an arc, either a share of the circle or, in indeterminate mode, a
 * rotating quarter arc. A fresh StateManager is made on every set, handed the button when the fade
 * ends and consulted on drawable state changes.
 */
package com.dorvofen.app.hapu.view.button.circular.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

/**
 * 带进度的按钮：progress 0 为初始（显示布局里的文字），100 为完成（"已关注"），-1 为失败，
 * 其间为进行中（文字隐去，画圆形进度；indeterminate 模式下转圈）
 */
public class CircularProgressButton extends Button {
    public static final int IDLE_STATE_PROGRESS = 0;
    public static final int ERROR_STATE_PROGRESS = -1;
    public static final int SUCCESS_STATE_PROGRESS = 100;

    private static final int COLOR_IDLE = 0xFF2B72FD;
    private static final int COLOR_COMPLETE = 0xFFEEEEEE;
    private static final int COLOR_ERROR = 0xFFF93F25;

    /**
     * Layout text captured at construction and restored whenever progress returns to 0.
     */
    private final CharSequence idleText;
    private final GradientDrawable background = new GradientDrawable();
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;
    private boolean mIndeterminateProgressMode;
    private float spinAngle;
    private ValueAnimator spinner;
    private StateManager mStateManager;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = getText();
        background.setCornerRadius(100);
        background.setColor(COLOR_IDLE);
        setBackground(background);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        progressPaint.setColor(COLOR_IDLE);
    }

    /**
     * The spinner starts only inside setProgress, so turning this on while already in progress
     * changes the arc style on the next draw but does not animate until progress is set again.
     */
    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        mStateManager = new StateManager(this);
        stopSpin();
        // Checked in this order: 0, then 100 or more, then -1; every other value, including those
        // below -1, takes the in-progress branch.
        if (progress == IDLE_STATE_PROGRESS) {
            morph(COLOR_IDLE, idleText);
        } else if (progress >= SUCCESS_STATE_PROGRESS) {
            morph(COLOR_COMPLETE, "已关注");
        } else if (progress == ERROR_STATE_PROGRESS) {
            morph(COLOR_ERROR, "失败");
        } else {
            morph(0x00000000, "");
            if (mIndeterminateProgressMode) {
                startSpin();
            }
        }
        invalidate();
    }

    /**
     * Fades to the state's colour and text; when the fade ends the saved state is checked again,
     * so a progress set meanwhile is applied.
     */
    private void morph(int color, CharSequence text) {
        setText(text);
        background.setColor(color);
        // Text and colour change at once; only the alpha animates, from 0.6 to 1 over 150 ms.
        ValueAnimator fade = ValueAnimator.ofFloat(0.6f, 1f);
        fade.setDuration(150);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((float) animation.getAnimatedValue());
            }
        });
        final OnAnimationEndListener onEnd = new OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // mStateManager is read when the fade ends, so it is the one created by the latest
                // setProgress.
                mStateManager.saveProgress(CircularProgressButton.this);
            }
        };
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.onAnimationEnd();
            }
        });
        fade.start();
    }

    private void startSpin() {
        // One turn per second, endlessly and at even speed; each frame stores the angle and
        // redraws.
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinner.start();
    }

    private void stopSpin() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress > IDLE_STATE_PROGRESS && mProgress < SUCCESS_STATE_PROGRESS) {
            // Fits a square inside the button with room for the stroke: a 300 by 120 pixel button
            // with a 6 pixel stroke gets size 108, left 96 and top 6.
            float size = Math.min(getWidth(), getHeight()) - progressPaint.getStrokeWidth() * 2;
            float left = (getWidth() - size) / 2;
            float top = (getHeight() - size) / 2;
            RectF oval = new RectF(left, top, left + size, top + size);
            if (mIndeterminateProgressMode) {
                canvas.drawArc(oval, spinAngle, 90, false, progressPaint);
            } else {
                // Starts at the top and sweeps in proportion: progress 25 draws 90 degrees.
                canvas.drawArc(oval, -90, 360f * mProgress / 100, false, progressPaint);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Null until the first setProgress, so state changes before that are ignored.
        if (mStateManager != null) {
            mStateManager.checkState(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the endless animator when the view leaves the window; it is not restarted on
        // reattach until progress is set again.
        stopSpin();
        super.onDetachedFromWindow();
    }
}
