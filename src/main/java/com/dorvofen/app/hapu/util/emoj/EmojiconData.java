/*
 * Pairs each drawable in ICONS with the text at the same index in TEXTS and returns the pairs as a
 * list of EaseEmojicon, in array order.
 */
package com.dorvofen.app.hapu.util.emoj;

import com.dorvofen.app.hapu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天表情：图片资源与其在消息文本中的写法，如 "[微笑]"
 */
public class EmojiconData {
    private static final int[] ICONS = {R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5,
            R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
            R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15,
            R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20};
    private static final String[] TEXTS = {"[微笑]", "[大笑]", "[害羞]", "[眨眼]", "[酷]",
            "[生气]", "[大哭]", "[惊讶]", "[睡觉]", "[亲亲]",
            "[点赞]", "[鼓掌]", "[爱心]", "[心碎]", "[玫瑰]",
            "[礼物]", "[太阳]", "[月亮]", "[蛋糕]", "[咖啡]"};

    public static List<EaseEmojicon> getData() {
        List<EaseEmojicon> list = new ArrayList<EaseEmojicon>();
        // The loop runs over ICONS and reads TEXTS at the same index, so the two arrays must keep
        // the same length and order; both now hold 20 entries.
        for (int i = 0; i < ICONS.length; i++) {
            list.add(new EaseEmojicon(ICONS[i], TEXTS[i]));
        }
        return list;
    }
}
