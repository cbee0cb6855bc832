/*
 * Gson target for the send-code response; only code is read.
 */
package com.bratetor.zhongyujiaoyu.model;

/**
 * 发送验证码的返回：code 为 200 时已发送
 */
public class CodeResult {
    private int code;

    public int getCode() {
        return code;
    }
}
