/*
 * Gson target for the configuration-change response.
 */
package com.bratetor.zhongyujiaoyu.model;

/**
 * 修改配置的返回；error 非空时由请求转给 onPasswordError
 */
public class ErrorResult {
    private int resultcode;
    private String error;
}
