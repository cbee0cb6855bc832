/*
 * Holds one doctor, read from server JSON, which DatabaseHelper stores whole as JSON. It is
 * Serializable, so it can travel in an Intent. DatabaseHelper also copies username, umid and url
 * into separate columns for lookups.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.io.Serializable;

/**
 * 医生信息；homevisitlist 为上门时间表的 JSON 文本（HomeListResult 的形状），url 为所属科室的医生列表地址
 */
public class DoctorInfo implements Serializable {
    /**
     * Together with url, the DatabaseHelper key; queryDoctor searches by this.
     */
    private String username;
    private String nickname;
    private String hos;
    private String title;
    private String grouptitle;
    private String notice;
    private String expenses;
    /**
     * DatabaseHelper.findDoctor searches by this, and DocCmPicStore uses the same value as its
     * key.
     */
    private String umid;
    /**
     * This is kept as text and is parsed into HomeListResult only when needed.
     */
    private String homevisitlist;
    private String groupid;
    private String sec_No;
    /**
     * DatabaseHelper stores a null value as "" in its url column, but the JSON copy keeps null, so
     * a doctor read back still has null.
     */
    private String url;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHos() {
        return hos;
    }

    public void setHos(String hos) {
        this.hos = hos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public void setGrouptitle(String grouptitle) {
        this.grouptitle = grouptitle;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getExpenses() {
        return expenses;
    }

    public void setExpenses(String expenses) {
        this.expenses = expenses;
    }

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public String getHomevisitlist() {
        return homevisitlist;
    }

    public void setHomevisitlist(String homevisitlist) {
        this.homevisitlist = homevisitlist;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getSec_No() {
        return sec_No;
    }

    public void setSec_No(String sec_No) {
        this.sec_No = sec_No;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
