/*
 * Carries an int result code and the list of orders still in progress.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.util.List;

/**
 * 进行中（已支付、未结束）的订单
 */
public class OrderingInfo {
    private int resultcode;
    private List<OrderInfo> result;

    public int getResultcode() {
        return resultcode;
    }

    public List<OrderInfo> getResult() {
        return result;
    }
}
