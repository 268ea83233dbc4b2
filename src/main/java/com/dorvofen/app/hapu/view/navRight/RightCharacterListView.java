/*
 * Draws the given strings in equal-height rows down the view and turns touch positions into a row
 * index; when the touched row changes it marks it with the selected colour and tells the listener
 * that row's string.
 */
package com.dorvofen.app.hapu.view.navRight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引：按下或滑过某个字母时通知监听，该字母用选中色显示
 */
public class RightCharacterListView extends View {
    private String[] letters = new String[0];
    private int normalColor;
    private int selectedColor;
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Activity activity;
    private OnTouchingLetterChangedListener listener;

    public RightCharacterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 scaled pixels, so the size follows the user's font setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Colour resources of the letters and of the touched letter.
     */
    public void setTextColor(int normalColorRes, int selectedColorRes) {
        normalColor = getResources().getColor(normalColorRes);
        selectedColor = getResources().getColor(selectedColorRes);
        invalidate();
    }

    public void setData(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(Activity activity, OnTouchingLetterChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) {
            return;
        }
        float cell = getHeight() / (float) letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? selectedColor : normalColor);
            // The baseline sits at 0.7 of each row: height 520 with 26 letters gives rows of 20,
            // so letter 3 is drawn at y 74.
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell * 0.7f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        // Clamped so touches above or below the view still pick the first or last row; with height
        // 520 and 26 letters, y 95 gives 4.75 and row 4.
        int index = Math.max(0, Math.min(letters.length - 1, (int) (event.getY() / getHeight() * letters.length)));
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Lifting or cancelling clears the highlight without a callback.
            choose = -1;
        } else if (index != choose) {
            // The listener fires only when the row changes, so sliding within one letter reports
            // it once.
            choose = index;
            if (listener != null) {
                final String letter = letters[index];
                // Touch events come on the UI thread, where runOnUiThread runs the callback at
                // once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTouchingLetterChanged(letter);
                    }
                });
            }
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
