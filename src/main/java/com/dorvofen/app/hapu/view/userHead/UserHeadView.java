/*
 * Shows a center-cropped head image inside any number of concentric rings, each made of colored
 * arcs. addLine stores a ring and widens the padding so the image shrinks inward to make room.
 * dispatchDraw then draws every ring over the children, first ring outermost.
 */
package com.dorvofen.app.hapu.view.userHead;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像加外圈彩环：每次 addLine 在外面加一圈，由若干段彩色圆弧组成
 */
public class UserHeadView extends FrameLayout {
    public ImageView imgHead;
    private final List<List<CircleModel>> lines = new ArrayList<List<CircleModel>>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring stroke width: 2 dp converted to pixels.
     */
    private final float lineWidth;

    public UserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        lineWidth = 2 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        imgHead = new ImageView(context);
        imgHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imgHead, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addLine(List<CircleModel> line) {
        lines.add(line);
        // Each ring reserves twice the stroke width on every side. Example: density 2 gives a
        // lineWidth of 4, so after two rings the padding is 16 px.
        int inset = (int) (lines.size() * lineWidth * 2);
        setPadding(inset, inset, inset, inset);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < lines.size(); i++) {
            // Ring i's stroke is centered at an inset of lineWidth*(2i+1), inside the band its
            // padding reserved. With a lineWidth of 4, ring 0 sits at 4 px and ring 1 at 12 px.
            float inset = lineWidth * (2 * i + 1);
            RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
            for (CircleModel arc : lines.get(i)) {
                paint.setColor(arc.color);
                // Angles are in degrees, measured clockwise from the 3 o'clock direction; false
                // draws an open arc with no wedge to the center.
                canvas.drawArc(oval, arc.startAngle, arc.sweepAngle, false, paint);
            }
        }
    }

    public static class CircleModel {
        final int startAngle;
        final int sweepAngle;
        final int color;

        public CircleModel(int startAngle, int sweepAngle, int color) {
            this.startAngle = startAngle;
            this.sweepAngle = sweepAngle;
            this.color = color;
        }
    }
}
