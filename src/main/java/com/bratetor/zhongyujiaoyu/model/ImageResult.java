/*
 * Gson target for the certificate-upload response.
 */
package com.bratetor.zhongyujiaoyu.model;

/**
 * 上传证件图片（医生注册）的返回
 */
public class ImageResult {
    private int resultcode;
}
