package com.bratetor.zhongyujiaoyu.model;

/**
 * 微信退款的返回：resultcode 为 "SUCCESS" 或 "FAIL"
 */
public class WxReFund {
    private String resultcode;

    public String getResultcode() {
        return resultcode;
    }
}
