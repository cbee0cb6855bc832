/*
 * Pairs a umid with an avatar URL; DocCmPicStore saves it as one row.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.io.Serializable;

/**
 * 医生在社区中的头像地址，按 umid 保存
 */
public class DocCmPic implements Serializable {
    /**
     * The primary key of the DocCmPicStore table.
     */
    private String umid;
    private String picUrl;

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
