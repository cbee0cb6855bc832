/*
 * Declares the hook a request calls when the server rejects it.
 */
package com.bratetor.zhongyujiaoyu.d;

public class RequestHooks {
    /**
     * 服务器以"error"拒绝请求时调用（如账号已在别的设备登录）。在Volley的工作线程上调用。
     */
    public interface RequestCallback {
        void onPasswordError(String message);
    }
}
