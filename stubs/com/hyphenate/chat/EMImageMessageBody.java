package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK: an image message; with no server there is no thumbnail URL.
 */
public class EMImageMessageBody extends EMFileMessageBody {

    EMImageMessageBody(String localUrl) {
        super(localUrl);
    }

    public String getThumbnailUrl() {
        return "";
    }
}
