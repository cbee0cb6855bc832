/*
 * Carries the login or registration code and, on success, the user record.
 */
package com.bratetor.zhongyujiaoyu.model;

/**
 * 登录/注册的返回：resultscode 为 200 时成功，result 为用户信息
 */
public class Result {
    private int resultscode;
    private UserInfo result;

    public int getResultscode() {
        return resultscode;
    }

    public UserInfo getResult() {
        return result;
    }
}
