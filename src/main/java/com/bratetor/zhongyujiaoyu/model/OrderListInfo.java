/*
 * Wraps a list of orders with its result code, which here is a string rather than an int.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.util.List;

/**
 * 订单列表
 */
public class OrderListInfo {
    private String resultcode;
    private List<OrderInfo> result;

    public String getResultcode() {
        return resultcode;
    }

    public List<OrderInfo> getResult() {
        return result;
    }
}
