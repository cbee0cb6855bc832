/*
 * Holds one department, which KsListStore saves as one row in list order.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.io.Serializable;

/**
 * 一个科室：图片地址和医生列表地址
 */
public class DocListInfo implements Serializable {
    private String officeimage;
    /**
     * Stored in KsListStore's doctorlist column.
     */
    private String doctorlist;

    public String getOfficeimage() {
        return officeimage;
    }

    public void setOfficeimage(String officeimage) {
        this.officeimage = officeimage;
    }

    public String getDoctorlist() {
        return doctorlist;
    }

    public void setDoctorlist(String doctorlist) {
        this.doctorlist = doctorlist;
    }
}
