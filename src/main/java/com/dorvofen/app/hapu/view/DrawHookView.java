/*
 * Animates a progress ring and then a check mark. onDraw sweeps an arc in proportion to progress
 * and redraws every 10 ms until progress reaches 100. At 100 it hides the host Activity's arrow
 * image and grows two check strokes one pixel per frame. When both strokes stop, it marks itself
 * complete and one second later hides its parent view.
 */
package com.dorvofen.app.hapu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorvofen.app.hapu.R;
import com.dorvofen.app.hapu.util.ToolUtil;

public class DrawHookView extends View {
    public DrawHookView(Context context) {
        super(context);
        // Check-mark stroke width of 4 dp in pixels; every constructor overwrites the field's
        // initial 5.
        dpWidth = ToolUtil.dip2px(context, 4);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dpWidth = ToolUtil.dip2px(context, 4);
    }

    public DrawHookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dpWidth = ToolUtil.dip2px(context, 4);
    }

    private int  progress = 0;
    ImageView imgFaBuJianTou;
    private int line1_x   = 0;
    private int line1_y   = 0;
    private int line2_x   = 0;
    private int line2_y   = 0;
    int dpWidth = 5;

    /**
     * Requires the view to have a View parent, which is made visible here; isComplete is cleared,
     * but the stroke lengths are not.
     */
    public void setProgress(int progress) {
        isComplete = false;
        ((View) getParent()).setVisibility(View.VISIBLE);
        this.progress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint(); // 获取一个画笔
        paint.setColor(getResources().getColor(R.color.zise_text)); // 设置画笔颜色
        // The ring's stroke is 5 raw pixels, while the check uses dpWidth.
        paint.setStrokeWidth(5); // 画笔粗细
        paint.setStyle(Paint.Style.STROKE); // 空心
        paint.setAntiAlias(true); // 抗锯齿

        Paint paintLine = new Paint(); // 获取一个画笔
        paintLine.setColor(getResources().getColor(R.color.zise_text)); // 设置画笔颜色
        paintLine.setStrokeWidth(dpWidth); // 画笔粗细

        paintLine.setStyle(Paint.Style.STROKE); // 空心
        paintLine.setAntiAlias(true); // 抗锯齿
        paintLine.setStrokeCap(Paint.Cap.ROUND); // 圆形线帽
        // 上方圆形的半径

        int circle_x = getWidth() / 2;
        // Both centre coordinates come from the width. For width 100: centre 50, R_top 45, start_x
        // 30.
        int circle_y = getWidth() / 2;
        int R_top = circle_y - 5;
        int start_x = circle_x - getWidth() / 5;
        int start_y = circle_y;

        // For width 100 the arc bounds run from 4 to 96 on both axes.
        RectF oval_section = new RectF(circle_x - R_top - 1, circle_x - R_top - 1, circle_y + R_top + 1, circle_y + R_top + 1);

        // The arc starts at 235 degrees with a negative sweep, using integer maths; for example,
        // progress 50 gives -180, which is half a ring.
        canvas.drawArc(oval_section, 235, -360 * progress / 100, false, paint); // 小弧形

        if (progress >= 100) {
            // Reached on the pass that follows the one-second delay after the check finishes.
            if (isComplete) {
                (((View) getParent())).setVisibility(View.GONE);
                return;
            }
            // The context must be an Activity that contains imgFaBuJianTou.
            imgFaBuJianTou = (ImageView) ((Activity) getContext()).findViewById(R.id.imgFaBuJianTou);
            imgFaBuJianTou.setVisibility(View.GONE);
            boolean isAdd = false;


            // The first stroke grows diagonally down and right one pixel per frame until it
            // reaches R_top/3, which takes 15 frames for R_top 45.
            if (line1_x < R_top / 3) {
                line1_x++;
                line1_y++;
                isAdd = true;
            }

            canvas.drawLine(start_x, start_y, line1_x + start_x, line1_y + start_y, paintLine);
            // At exactly R_top/3 the second stroke starts from the first stroke's end, and line1
            // steps once more so that this branch and the first one stop firing.
            if (line1_x == R_top / 3) {
                line2_x = line1_x;
                line2_y = line1_y;
                line1_x++;
                line1_y++;
                isAdd = true;
            }

            // The second stroke rises up and right until line2_x passes R_top; for R_top 45 it
            // runs from 15 to 46.
            if (line1_x >= R_top / 3 && line2_x <= R_top) {
                line2_x++;
                line2_y--;
                isAdd = true;
            }

            canvas.drawLine(start_x + line1_x + 2, start_y + line1_y - 2, start_x + line2_x, start_y + line2_y, paintLine);

            // Any growth this frame schedules the next frame in 10 ms; otherwise the view is
            // marked complete and the hiding pass runs after 1000 ms.
            if (isAdd) {
                postInvalidateDelayed(10);
            } else {
                isComplete = true;
                postInvalidateDelayed(1000);
            }
        }

        // Below 100 it keeps redrawing so that new progress values show up.
        if (progress < 100) {
            postInvalidateDelayed(10);
        }
    }

    boolean isComplete = false;
}
