/*
 * Holds a drawable resource id together with the text it stands for; the constructor sets both and
 * they are only read afterwards.
 */
package com.dorvofen.app.hapu.util.emoj;

/**
 * 定义每个Emoj对象
 */

public class EaseEmojicon {
    /**
     * resource Id
     * 资源图片
     */
    private int icon;
    private String emojiText;

    public EaseEmojicon(int icon, String emojiText) {
        super();
        this.icon = icon;
        this.emojiText = emojiText;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmojiText() {
        return emojiText;
    }
}
