package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Hyphenate chat SDK: an in-process chat service. Every user's conversations live
 * in memory; a sent message is added to the sender's conversation and, unread, to the
 * recipient's, and the recipient's listeners hear of it when the recipient is the current user (a
 * message from another device names its sender with setFrom).
 */
public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> store = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> listeners = Collections.synchronizedList(new ArrayList<EMMessageListener>());

    private synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> conversations = store.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            store.put(user, conversations);
        }
        return conversations;
    }

    private synchronized EMConversation conversation(String user, String peer) {
        Map<String, EMConversation> conversations = conversationsOf(user);
        EMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(peer, conversation);
        }
        return conversation;
    }

    /** The conversation, moved to the end of the user's, where the latest ones are. */
    private synchronized EMConversation latest(String user, String peer) {
        EMConversation conversation = conversation(user, peer);
        conversationsOf(user).remove(peer);
        conversationsOf(user).put(peer, conversation);
        return conversation;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The current user's conversation with a peer, made when there is none yet; null when nobody
     * is logged in.
     */
    public EMConversation getConversation(String peer) {
        String me = EMClient.getInstance().getCurrentUser();
        return me == null ? null : conversation(me, peer);
    }

    /**
     * The current user's conversations that hold at least one message, the latest message first.
     */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> result = new LinkedHashMap<String, EMConversation>();
        String me = EMClient.getInstance().getCurrentUser();
        if (me != null) {
            List<Map.Entry<String, EMConversation>> entries = new ArrayList<Map.Entry<String, EMConversation>>(conversationsOf(me).entrySet());
            Collections.reverse(entries);
            for (Map.Entry<String, EMConversation> entry : entries) {
                if (entry.getValue().getAllMsgCount() > 0) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Empty in this stub: conversations live only in memory, whereas Hyphenate loads them from its
     * local database.
     */
    public void loadAllConversations() {
    }

    /**
     * deleteMessages is ignored here; Hyphenate keeps the stored messages when it is false.
     */
    public synchronized void deleteConversation(String peer, boolean deleteMessages) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me != null) {
            conversationsOf(me).remove(peer);
        }
    }

    public void sendMessage(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            message.status = EMMessage.Status.FAIL;
            if (message.callback != null) {
                message.callback.onError(201, "未登录");
            }
            return;
        }
        message.msgTime = System.currentTimeMillis();
        message.status = EMMessage.Status.SUCCESS;
        // the sender: the current user, or another device's user that the message names
        String from = message.getFrom();
        latest(from, message.getTo()).add(message);
        EMMessage received = message.received();
        latest(message.getTo(), from).add(received);
        // Called before sendMessage returns, unlike Hyphenate, which sends asynchronously and
        // reports later.
        if (message.callback != null) {
            message.callback.onSuccess();
        }
        if (message.getTo().equals(me)) {
            List<EMMessage> arrived = Collections.singletonList(received);
            for (EMMessageListener listener : new ArrayList<EMMessageListener>(listeners)) {
                listener.onMessageReceived(arrived);
            }
        }
    }

    /**
     * The attachment is the sent file itself, so it is at hand once that file exists.
     */
    public void downloadAttachment(EMMessage message) {
        if (message.callback == null) {
            return;
        }
        EMMessageBody body = message.getBody();
        if (body instanceof EMFileMessageBody && new java.io.File(((EMFileMessageBody) body).getLocalUrl()).exists()) {
            message.callback.onSuccess();
        } else {
            message.callback.onError(400, "文件不存在");
        }
    }
}
