/*
 * Produces shaped copies of bitmaps by first drawing a rounded rectangle as a mask, then drawing
 * the source over it with SRC_IN so only pixels inside the mask remain. The circle variant
 * centre-crops to a square first and uses half the side as the corner radius.
 */
package com.dorvofen.app.hapu.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片加载前的裁剪：圆角、圆形、1:1
 */
class Utils {

    static Bitmap getRoundCornerBitmap2(Bitmap bmp, int radius) {
        // Passes the radius straight through, so both names give the same result.
        return getRoundCornerBitmap3(bmp, radius);
    }

    static Bitmap getRoundCornerBitmap3(Bitmap bmp, int px) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        canvas.drawRoundRect(new RectF(rect), px, px, paint);
        // SRC_IN keeps the source pixels only where the mask was drawn, which makes the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return output;
    }

    static Bitmap getCircleBitmap3(Bitmap bmp) {
        Bitmap square = getDefaultBitmap(bmp);
        // A radius of half the side turns the square into a circle, e.g. a 200 px square gets a
        // radius of 100.
        return getRoundCornerBitmap3(square, square.getWidth() / 2);
    }

    /**
     * 居中裁成正方形
     */
    static Bitmap getDefaultBitmap(Bitmap bmp) {
        int size = Math.min(bmp.getWidth(), bmp.getHeight());
        // Centres the crop, e.g. 300x200 gives size 200, x offset 50 and y offset 0.
        return Bitmap.createBitmap(bmp, (bmp.getWidth() - size) / 2, (bmp.getHeight() - size) / 2, size, size);
    }
}
