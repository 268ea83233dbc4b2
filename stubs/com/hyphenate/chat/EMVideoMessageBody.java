package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK: a video message with its first-frame image and length.
 */
public class EMVideoMessageBody extends EMFileMessageBody {
    private final String localThumb;
    private final int duration;

    EMVideoMessageBody(String localUrl, String localThumb, int duration) {
        super(localUrl);
        this.localThumb = localThumb;
        this.duration = duration;
    }

    public String getThumbnailUrl() {
        return "";
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public int getDuration() {
        return duration;
    }
}
