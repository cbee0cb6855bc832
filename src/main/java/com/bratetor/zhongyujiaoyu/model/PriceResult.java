/*
 * One service package as read from the server, with every field kept as a string.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.io.Serializable;

/**
 * 一个套餐：编号、名称、说明、价格区间（元）和图片地址
 */
public class PriceResult implements Serializable {
    private String serviceid;
    private String servicename;
    private String servicedes;
    /**
     * Prices are text, so parse them before comparing: as strings, "10" sorts before "9".
     */
    private String minmoney;
    private String maxmoney;
    private String image;

    public String getServiceid() {
        return serviceid;
    }

    public String getServicename() {
        return servicename;
    }

    public String getServicedes() {
        return servicedes;
    }

    public String getMinmoney() {
        return minmoney;
    }

    public String getMaxmoney() {
        return maxmoney;
    }

    public String getImage() {
        return image;
    }
}
