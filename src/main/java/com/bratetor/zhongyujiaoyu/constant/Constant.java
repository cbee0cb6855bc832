/*
 * Keeps process-wide mutable state as static fields that screens write and read directly; the
 * values are lost when the process restarts.
 */
package com.bratetor.zhongyujiaoyu.constant;

import android.content.Context;

import com.umeng.comm.core.beans.CommUser;

/**
 * 全局共享的状态
 */
public class Constant {
    public static Context Global_Context;// 全局Context，Zhongyu.onCreate设置
    public static String Udid = "";// 设备标识，SplashMyFragment生成
    public static String MYPHONE;// 当前登录的手机号
    public static CommUser COMM_USER;// 当前登录的社区用户
    /**
     * Zhongyu's lifecycle callbacks set 1 on resume and 2 on pause; it stays 0 until the first
     * activity resumes.
     */
    public static int APPING;// 2时收到的消息以通知提示
    public static String DOCMONEY;// 所选医生的费用
    public static String PAYID;// 最近打开的支付页面的payid
    /**
     * Any other value, including the default 0, means no completed payment has been recorded.
     */
    public static int PAYRESULT;// 1表示支付完成
}
