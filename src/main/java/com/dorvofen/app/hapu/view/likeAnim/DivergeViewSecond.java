/*
 * Each startDiverges call adds one item to a shared list and runs its own two-second animator,
 * which advances that item's progress from 0 to 1 and removes it at the end. onDraw places every
 * live item on a quadratic curve from the bottom centre to endPoint and fades it as it goes.
 */
package com.dorvofen.app.hapu.view.likeAnim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 点赞飘心：每次 startDiverges 从底部中间放出一个图标，沿弧线飘到终点并渐隐
 */
public class DivergeViewSecond extends View {
    private final List<Diverge> diverges = new ArrayList<Diverge>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Defaults to the view's top-left corner; setEndPoint keeps the passed object itself, so later
     * changes to it move the end.
     */
    private PointF endPoint = new PointF();
    private DivergeViewProvider provider;

    public DivergeViewSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
    }

    public void setDivergeViewProvider(DivergeViewProvider provider) {
        this.provider = provider;
    }

    public void startDiverges(Object index) {
        if (provider == null) {
            return;
        }
        // The swing is random within half the view width either side of centre and bends the curve
        // left or right.
        final Diverge diverge = new Diverge(provider.getBitmap(index), (random.nextFloat() - 0.5f) * getWidth());
        if (diverge.bitmap == null) {
            return;
        }
        diverges.add(diverge);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                diverge.progress = (float) animation.getAnimatedValue();
                if (diverge.progress >= 1f) {
                    diverges.remove(diverge);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float startX = getWidth() / 2f;
        float startY = getHeight();
        // Works on a copy so items removed by animators cannot disturb this loop.
        for (Diverge diverge : new ArrayList<Diverge>(diverges)) {
            float t = diverge.progress;
            float controlX = startX + diverge.swing;
            float controlY = (startY + endPoint.y) / 2;
            // With start (200, 800), end (200, 0) and swing 100 the control point is (300, 400);
            // at t = 0.5 this gives (250, 400) and alpha 127.
            float x = (1 - t) * (1 - t) * startX + 2 * t * (1 - t) * controlX + t * t * endPoint.x;
            float y = (1 - t) * (1 - t) * startY + 2 * t * (1 - t) * controlY + t * t * endPoint.y;
            paint.setAlpha((int) (255 * (1 - t)));
            // The bitmap is drawn with its bottom centre on the curve point.
            canvas.drawBitmap(diverge.bitmap, x - diverge.bitmap.getWidth() / 2f, y - diverge.bitmap.getHeight(), paint);
        }
    }

    private static class Diverge {
        final Bitmap bitmap;
        final float swing;
        float progress;

        Diverge(Bitmap bitmap, float swing) {
            this.bitmap = bitmap;
            this.swing = swing;
        }
    }

    public interface DivergeViewProvider {
        Bitmap getBitmap(Object index);
    }
}
