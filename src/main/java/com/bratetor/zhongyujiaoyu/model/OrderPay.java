/*
 * Carries a payment request's int code and a result body that may be either text or a JSON object.
 */
package com.bratetor.zhongyujiaoyu.model;

import com.google.gson.JsonElement;

/**
 * 支付请求的返回。result 为签名串（支付宝）或预支付单对象（微信），getResult 都以文本给出
 */
public class OrderPay {
    private int resultcode;
    private JsonElement result;

    public int getResultcode() {
        return resultcode;
    }

    public String getResult() {
        if (result == null || result.isJsonNull()) {
            return null;
        }
        // A JSON string comes back unquoted, while an object or array comes back as its serialized
        // JSON text.
        return result.isJsonPrimitive() ? result.getAsString() : result.toString();
    }
}
