/*
 * Gson target for the update-check response; its fields are only read.
 */
package com.bratetor.zhongyujiaoyu.model;

/**
 * 检查更新的返回：resultcode 为 200 时有新版本；mincode 为必须更新的最低版本号
 */
public class CheckUpdate {
    private int resultcode;
    private String url;
    private int versioncode;
    /**
     * mincode arrives as text while versioncode is an int, so comparing the two needs a parse.
     */
    private String mincode;
    private String versionname;
    private String remark;

    public int getResultcode() {
        return resultcode;
    }

    public String getUrl() {
        return url;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getMincode() {
        return mincode;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getRemark() {
        return remark;
    }
}
