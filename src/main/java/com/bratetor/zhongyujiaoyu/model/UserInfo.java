/*
 * Login user record in which the client can set the phone and password. The nickname and umid have
 * getters only, so they come in only through deserialization. The class is Serializable so the
 * whole record can be stored.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.io.Serializable;

/**
 * 用户信息，以 "userinfo" 存入 PreferenceStore
 */
public class UserInfo implements Serializable {
    private String phone;
    private String pwd;
    private String nickname;
    private String umid;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUmid() {
        return umid;
    }
}
