// Stand-in for the chat SDK (in-process, no server): keeps each signed-in user's conversations in
// memory. Sending files the message under its receiver; nothing here makes up incoming messages.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    /** signed-in user name ("" when none) -> peer name -> conversation */
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    private Map<String, EMConversation> conversations() {
        String user = client.getCurrentUser();
        if (user == null) {
            user = "";
        }
        Map<String, EMConversation> map = conversationsByUser.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, EMConversation>();
            conversationsByUser.put(user, map);
        }
        return map;
    }

    /**
     * Files the message in the conversation with its receiver (a command message is not filed) and
     * reports success to the message's status callback.
     */
    public void sendMessage(EMMessage message) {
        synchronized (this) {
            if (message.getType() != EMMessage.Type.CMD) {
                getConversation(message.getTo()).addMessage(message);
            }
        }
        EMCallBack callback = message.getMessageStatusCallback();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The conversation with that user; an empty one is made when there is none yet. */
    public synchronized EMConversation getConversation(String username) {
        Map<String, EMConversation> map = conversations();
        EMConversation conversation = map.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username, EMConversation.EMConversationType.Chat);
            map.put(username, conversation);
        }
        return conversation;
    }

    /** A copy of all conversations of the signed-in user, by peer name. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations());
    }

    /** Adds each message to the conversation with its peer (the receiver of a sent message, else the sender). */
    public synchronized void importMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            getConversation(message.isSent() ? message.getTo() : message.getFrom()).addMessage(message);
        }
    }

    /** Removes the conversation and its messages; true if there was one. */
    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        return conversations().remove(username) != null;
    }

    public synchronized void markAllConversationsAsRead() {
        for (EMConversation conversation : conversations().values()) {
            conversation.markAllMessagesAsRead();
        }
    }

    /** The conversations live in memory only, so there is nothing to load. */
    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }
}
