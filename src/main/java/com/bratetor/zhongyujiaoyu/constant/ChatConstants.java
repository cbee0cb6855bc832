/*
 * Holds a chat user name that chat handling compares against.
 */
package com.bratetor.zhongyujiaoyu.constant;

public class ChatConstants {
    /**
     * 医生助手的聊天用户名：它的消息不计入医生会话
     */
    public static final String DOCTOR_ASSISTANT = "doctor_assistant";
}
