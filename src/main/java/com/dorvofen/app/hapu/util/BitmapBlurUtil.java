/*
 * Runs blur jobs on one shared background thread, so jobs queue up and finish in the order they
 * were added, and posts each result back through the caller's Handler, which delivers it on that
 * handler's thread. The blur works on a shrunken copy, so the cost depends on the reduced size
 * rather than the source size.
 */
package com.dorvofen.app.hapu.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.dorvofen.app.hapu.HaPuApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台高斯模糊（缩小后盒式模糊），结果以 Drawable 放在 msg.obj 交给 handler
 */
public class BitmapBlurUtil {
    /**
     * A single thread means only one blur runs at a time and no locking is needed around blur.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final int SCALE = 8;
    private static final int RADIUS = 4;

    public static void addTask(final Bitmap bitmap, final Handler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // Blurs on the worker thread; only the finished drawable crosses to the handler's
                // thread.
                msg.obj = new BitmapDrawable(HaPuApplication.getInstance().getResources(), blur(bitmap));
                handler.sendMessage(msg);
            }
        });
    }

    static Bitmap blur(Bitmap bitmap) {
        // Shrinks by SCALE on each side, e.g. 1080x1920 becomes 135x240; the max keeps images
        // smaller than SCALE at least 1 pixel wide or high.
        int w = Math.max(bitmap.getWidth() / SCALE, 1);
        int h = Math.max(bitmap.getHeight() / SCALE, 1);
        // The copy yields a mutable ARGB_8888 bitmap, which setPixels needs at the end and which
        // fixes the pixel layout read below.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                    // Coordinates are clamped to the edges, so border pixels are reused rather
                    // than skipped; with RADIUS 4 every output pixel averages exactly 9x9 = 81
                    // samples.
                    int yy = Math.min(Math.max(y + dy, 0), h - 1);
                    for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                        int p = pixels[yy * w + Math.min(Math.max(x + dx, 0), w - 1)];
                        // The unsigned shift keeps alpha in 0..255; a signed shift would give a
                        // negative value for opaque pixels.
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                }
                // Integer division truncates each channel's mean, and the four means are packed
                // back into one ARGB int.
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        small.setPixels(out, 0, w, 0, 0, w, h);
        return small;
    }
}
