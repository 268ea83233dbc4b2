package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

/**
 * Stand-in for the MagicIndicator library: a rounded line under the current title, of a fixed
 * width (MODE_EXACTLY) or the title's width (MODE_WRAP_CONTENT), moving with the swipe.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    /**
     * Starts at MODE_WRAP_CONTENT. The library defaults to its MODE_MATCH_EDGE, which this stub
     * does not define.
     */
    private int mode = MODE_WRAP_CONTENT;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private float yOffset;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private Integer[] colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator;
    }

    public void setColors(Integer... colors) {
        this.colors = colors;
    }

    @Override
    public void onPageScrolled(List<View> titles, int position, float positionOffset) {
        if (titles.isEmpty()) {
            return;
        }
        View current = titles.get(position);
        View next = titles.get(Math.min(position + 1, titles.size() - 1));
        float currentLeft = left(current), currentRight = right(current);
        float nextLeft = left(next), nextRight = right(next);
        line.left = currentLeft + (nextLeft - currentLeft) * startInterpolator.getInterpolation(positionOffset);
        line.right = currentRight + (nextRight - currentRight) * endInterpolator.getInterpolation(positionOffset);
        line.bottom = getHeight() - yOffset;
        line.top = line.bottom - lineHeight;
        if (colors != null && colors.length > 0) {
            // Takes only the colour of the current position. The library blends it toward the next
            // position's colour by positionOffset.
            paint.setColor(colors[position % colors.length]);
        }
        invalidate();
    }

    private float left(View title) {
        // Here MODE_WRAP_CONTENT spans the title view's own edges. The library's spans the title's
        // text content.
        return mode == MODE_EXACTLY ? title.getLeft() + (title.getWidth() - lineWidth) / 2 : title.getLeft();
    }

    private float right(View title) {
        return mode == MODE_EXACTLY ? title.getLeft() + (title.getWidth() + lineWidth) / 2 : title.getRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
