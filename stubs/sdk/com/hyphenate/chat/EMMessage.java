// Stand-in for the chat SDK (in-process, no server): a chat message with its body and string
// attributes. A sent message is from the signed-in user and starts read; a received one starts unread.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
    public enum Type {
        TXT, IMAGE, VIDEO, VOICE, CMD
    }

    private final Type type;
    private final boolean sent;
    private final String msgId = UUID.randomUUID().toString();
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, String> attributes = new HashMap<String, String>();
    private String from;
    private String to;
    private EMMessageBody body;
    private EMCallBack statusCallback;
    private volatile boolean unread;

    private EMMessage(Type type, boolean sent) {
        this.type = type;
        this.sent = sent;
        this.unread = !sent;
        if (sent) {
            from = EMClient.getInstance().getCurrentUser();
        }
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, true);
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, false);
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return createBodySendMessage(Type.TXT, new EMTextMessageBody(content), username);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String username) {
        return createBodySendMessage(Type.VOICE, new EMFileMessageBody("[语音]"), username);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String username) {
        return createBodySendMessage(Type.VIDEO, new EMFileMessageBody("[视频]"), username);
    }

    /**
     * The stub ignores the path and the flag: the body holds only a label. The real SDK builds an
     * image body that keeps the local file and the send-original choice; the voice and video
     * creators above likewise drop their arguments here.
     */
    public static EMMessage createImageSendMessage(String imagePath, boolean sendOriginalImage, String username) {
        return createBodySendMessage(Type.IMAGE, new EMFileMessageBody("[图片]"), username);
    }

    private static EMMessage createBodySendMessage(Type type, EMMessageBody body, String username) {
        EMMessage message = createSendMessage(type);
        message.addBody(body);
        message.setReceipt(username);
        return message;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    /** Creation time in milliseconds. */
    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** Sets the receiver. */
    public void setReceipt(String username) {
        this.to = username;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public synchronized void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public synchronized String getStringAttribute(String name) throws HyphenateException {
        String value = attributes.get(name);
        if (value == null) {
            throw new HyphenateException("attribute " + name + " not found");
        }
        return value;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    EMCallBack getMessageStatusCallback() {
        return statusCallback;
    }

    boolean isSent() {
        return sent;
    }

    boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }
}
