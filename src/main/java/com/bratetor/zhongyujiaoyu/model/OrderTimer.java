/*
 * Pairs a saved prepay JSON string with the moment it was obtained; callers set both fields.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.io.Serializable;

/**
 * 保存的微信预支付单：time 为取得时的 yyyyMMddHHmmss 数值，jsonString 为预支付单 JSON
 */
public class OrderTimer implements Serializable {
    /**
     * The digits of yyyyMMddHHmmss, read as a long, sort in time order, so two stamps compare with
     * plain numeric operators.
     */
    private long time;
    private String jsonString;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
