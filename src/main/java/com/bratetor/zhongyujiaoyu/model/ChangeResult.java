/*
 * Gson target for the change response; only resultCode is read.
 */
package com.bratetor.zhongyujiaoyu.model;

/**
 * 修改密码/年龄的返回：resultCode 为 200 时成功
 */
public class ChangeResult {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
