/*
 * Pairs a department's list URL with its loaded image.
 */
package com.bratetor.zhongyujiaoyu.model;

import android.graphics.Bitmap;

/**
 * 科室图片：url 为该科室的医生列表地址，bitmap 为已加载的图片
 */
public class KsPicInfo {
    private String url;
    /**
     * Bitmap is not Serializable, and the class does not implement Serializable.
     */
    private Bitmap bitmap;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
