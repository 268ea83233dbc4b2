/*
 * Draws its own row of boxes, one per allowed character, with a dot in every box already filled.
 * The typed characters are never drawn, since onDraw does not call the superclass. A text watcher
 * forwards the whole text to the listener after each edit.
 */
package com.dorvofen.app.hapu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码/验证码格子输入框：格数为 android:maxLength（默认 6），多出的输入不收；每次输入变化都通知监听
 */
public class PasswordInputView extends EditText {
    private final int length;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private InputListener inputListener;

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads maxLength from the android namespace of the layout attributes; the value is 6 when
        // the attribute is absent or no attributes are given.
        length = attrs == null ? 6 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6);
        // Replaces any filters set in the layout; input beyond length is dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // The cursor and the default background are removed, leaving only the boxes drawn in
        // onDraw.
        setCursorVisible(false);
        setBackground(null);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.GRAY);
        boxPaint.setStrokeWidth(2);
        dotPaint.setColor(Color.BLACK);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener != null) {
                    inputListener.onInputCompleted(s.toString());
                }
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float box = getWidth() / (float) length;
        // Example: with a width of 600, a length of 6 and a height of 80, each box is 100 wide and
        // each dot has a radius of min(100, 80) / 8 = 10.
        float radius = Math.min(box, getHeight()) / 8;
        int filled = getText().length();
        for (int i = 0; i < length; i++) {
            // Each box is inset 4 px on every side from its slot.
            canvas.drawRect(new RectF(i * box + 4, 4, (i + 1) * box - 4, getHeight() - 4), boxPaint);
            if (i < filled) {
                canvas.drawCircle(i * box + box / 2, getHeight() / 2f, radius, dotPaint);
            }
        }
    }

    public interface InputListener {
        void onInputCompleted(String text);
    }
}
