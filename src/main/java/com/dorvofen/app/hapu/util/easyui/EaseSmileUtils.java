/*
 * Finds every emoji token listed by EmojiconData in the text and covers each match with an image
 * span, while the characters themselves stay as they were.
 */
package com.dorvofen.app.hapu.util.easyui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.dorvofen.app.hapu.util.emoj.EaseEmojicon;
import com.dorvofen.app.hapu.util.emoj.EmojiconData;

/**
 * 把文本里的表情写法（如 "[微笑]"）显示为表情图片
 */
public class EaseSmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Null text becomes an empty string, so the result is never null.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        String source = spannable.toString();
        // Icons are 20dp square, converted to pixels with the screen density.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        for (EaseEmojicon emojicon : EmojiconData.getData()) {
            int start = source.indexOf(emojicon.getEmojiText());
            while (start >= 0) {
                // A drawable is fetched for each match and given the icon size before being placed
                // in its own span.
                Drawable drawable = context.getResources().getDrawable(emojicon.getIcon());
                drawable.setBounds(0, 0, size, size);
                int end = start + emojicon.getEmojiText().length();
                spannable.setSpan(new ImageSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts after the current match, so overlapping repeats of the
                // same token are not matched twice.
                start = source.indexOf(emojicon.getEmojiText(), end);
            }
        }
        return spannable;
    }
}
