package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK: a message with a file. In this in-process client the
 * "remote" copy is the sent file itself.
 */
public abstract class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return localUrl;
    }
}
