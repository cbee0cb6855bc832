package com.bratetor.zhongyujiaoyu.model;

/**
 * 查询单个医生的返回；没有该医生时 result 为 null
 */
public class DoctorInfoEaseList {
    private DoctorInfo result;

    public DoctorInfo getResult() {
        return result;
    }
}
