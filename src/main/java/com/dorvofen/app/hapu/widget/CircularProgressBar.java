/*
 * Draws a full faint ring and, over it, a clockwise arc starting at 12 o'clock whose sweep is
 * progress out of max. Each setter triggers a redraw.
 */
package com.dorvofen.app.hapu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：底圈加已完成的弧
 */
public class CircularProgressBar extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * context.getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        // White at low alpha, so the track shows as a faint ring.
        backPaint.setColor(0x33FFFFFF);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeWidth(stroke);
        primaryPaint.setColor(Color.WHITE);
    }

    public void setPrimaryColor(int color) {
        primaryPaint.setColor(color);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the stroke width so the stroke, which is centered on the oval's edge, stays
        // inside the view.
        float inset = primaryPaint.getStrokeWidth();
        RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, backPaint);
        // Sweep is 360 * progress / max in float math, so a progress of 25 out of 100 gives 90
        // degrees. A max of 0 or less draws no arc instead of dividing by zero; progress is used
        // exactly as given.
        canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, primaryPaint);
    }
}
