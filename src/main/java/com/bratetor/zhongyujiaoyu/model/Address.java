/*
 * Holds an address that AddressProvider stores one row per object. It is Serializable, so it can
 * be passed in an Intent or Bundle.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.io.Serializable;

/**
 * 收货/服务地址：address 为省市，postcode 为详细地址；id 为本地保存时的编号
 */
public class Address implements Serializable {
    /**
     * Stays 0 until AddressProvider.addAddress sets it; updateAddress finds the row by this value.
     */
    private int id;
    private String name;
    private String phone;
    private String address;
    private String postcode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }
}
