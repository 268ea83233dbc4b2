package com.hyphenate.chat;

import android.net.Uri;

import com.hyphenate.EMCallBack;

import java.util.UUID;

/**
 * Stand-in for the Hyphenate chat SDK: one message from the current user to a peer, or from a
 * peer to the current user.
 */
public class EMMessage {
    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private final String msgId;
    private String from;
    private final String to;
    private final EMMessageBody body;
    long msgTime;
    Status status = Status.CREATE;
    private boolean unread;
    EMCallBack callback;

    private EMMessage(String msgId, String from, String to, EMMessageBody body) {
        this.msgId = msgId;
        this.from = from;
        this.to = to;
        this.body = body;
    }

    private EMMessage(String to, EMMessageBody body) {
        this(UUID.randomUUID().toString(), EMClient.getInstance().getCurrentUser(), to, body);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(to, new EMTextMessageBody(content));
    }

    /**
     * sendOriginalImage is ignored here; the Hyphenate SDK uses it to choose whether the image is
     * sent uncompressed.
     */
    public static EMMessage createImageSendMessage(Uri image, boolean sendOriginalImage, String to) {
        return new EMMessage(to, new EMImageMessageBody(image.getPath()));
    }

    public static EMMessage createVoiceSendMessage(Uri voice, int length, String to) {
        return new EMMessage(to, new EMVoiceMessageBody(voice.getPath(), length));
    }

    public static EMMessage createVideoSendMessage(Uri video, Uri thumb, int duration, String to) {
        return new EMMessage(to, new EMVideoMessageBody(video.getPath(), thumb.getPath(), duration));
    }

    /**
     * The copy that the peer receives: same id and content, unread.
     */
    EMMessage received() {
        EMMessage copy = new EMMessage(msgId, from, to, body);
        copy.msgTime = msgTime;
        copy.status = Status.SUCCESS;
        copy.unread = true;
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    /** The sender, which another device's user is when the message comes from there. */
    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /**
     * The peer of the conversation this message belongs to, seen from the current user.
     */
    public String getUserName() {
        String me = EMClient.getInstance().getCurrentUser();
        return from != null && from.equals(me) ? to : from;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Status status() {
        return status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }
}
