/*
 * Holds one order as parsed from a server response, with every field kept as a string, even
 * amounts, status codes and times. Only the status can change after parsing. The class is
 * Serializable, so an order can go through Java serialization as a whole.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.io.Serializable;

/**
 * 订单。fid：1 应用内咨询，2 上门服务，3 医院内服务；pid 为套餐编号（咨询为 "0"）；
 * orderstatus：-4 超时取消，-3 服务者取消，-2 用户取消，-1 未支付，1 等待接单 … 6 用户评价，7 关闭；
 * builddate、paydate 为 Unix 秒
 */
public class OrderInfo implements Serializable {
    private String id;
    private String username;
    private String docusername;
    private String fid;
    private String pid;
    private String serviceiddescription;
    private String paymessage;
    /**
     * The amount stays as text, so callers must parse it before doing any arithmetic.
     */
    private String totalmoney;
    private String builddate;
    private String paydate;
    private String orderstatus;
    private String payid;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getDocusername() {
        return docusername;
    }

    public String getFid() {
        return fid;
    }

    public String getPid() {
        return pid;
    }

    public String getServiceiddescription() {
        return serviceiddescription;
    }

    public String getPaymessage() {
        return paymessage;
    }

    public String getTotalmoney() {
        return totalmoney;
    }

    public String getBuilddate() {
        return builddate;
    }

    public String getPaydate() {
        return paydate;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    /**
     * Changes only the local copy; nothing here sends the new status to the server.
     */
    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getPayid() {
        return payid;
    }
}
