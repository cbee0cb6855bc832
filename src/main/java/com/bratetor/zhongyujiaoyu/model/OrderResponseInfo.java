/*
 * Carries an int result code and the order that was placed or changed.
 */
package com.bratetor.zhongyujiaoyu.model;

/**
 * 下单/修改订单的返回；服务器的字段名就是 resutlcode
 */
public class OrderResponseInfo {
    private int resutlcode;
    private OrderInfo result;

    public int getResutlcode() {
        return resutlcode;
    }

    public OrderInfo getResult() {
        return result;
    }
}
