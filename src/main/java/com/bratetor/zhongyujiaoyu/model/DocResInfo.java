/*
 * Gson target for one department's list of doctors.
 */
package com.bratetor.zhongyujiaoyu.model;

import java.util.List;

/**
 * 一个科室的医生列表
 */
public class DocResInfo {
    private int resultcode;
    private List<DoctorInfo> result;

    public int getResultcode() {
        return resultcode;
    }

    public List<DoctorInfo> getResult() {
        return result;
    }
}
