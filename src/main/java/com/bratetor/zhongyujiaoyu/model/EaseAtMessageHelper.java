/*
 * Collects the senders of messages that mention the current user. parseMessages reads each
 * message's "at_users" attribute and adds the sender to a shared set. Calls are synchronized on
 * the single instance.
 */
package com.bratetor.zhongyujiaoyu.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 记录哪些会话里有人@了当前用户。消息的 "at_users" 属性列出被@的用户名（逗号分隔），
 * "ALL" 表示所有人。
 */
public class EaseAtMessageHelper {
    /**
     * The instance is created eagerly when the class loads, so get never returns null.
     */
    private static EaseAtMessageHelper instance = new EaseAtMessageHelper();
    private final Set<String> atMeConversations = new HashSet<>();

    private EaseAtMessageHelper() {
    }

    public static EaseAtMessageHelper get() {
        return instance;
    }

    /**
     * synchronized guards the HashSet, which is not thread-safe itself.
     */
    public synchronized void parseMessages(List<EMMessage> messages) {
        String me = EMClient.getInstance().getCurrentUser();
        for (EMMessage message : messages) {
            String atUsers;
            try {
                // A message without the attribute throws, and is skipped.
                atUsers = message.getStringAttribute("at_users");
            } catch (HyphenateException e) {
                continue;// 没有@任何人
            }
            // Each name is trimmed, so for "bob, ALL" the entry " ALL" still matches and the loop
            // stops at the first match.
            for (String name : atUsers.split(",")) {
                if (name.trim().equals("ALL") || name.trim().equals(me)) {
                    // The value stored is the one getFrom returns; because it is a set, repeated
                    // mentions add it only once.
                    atMeConversations.add(message.getFrom());
                    break;
                }
            }
        }
    }
}
