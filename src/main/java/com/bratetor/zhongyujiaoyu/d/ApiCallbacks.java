/*
 * Gives a password-error listener its own type, which adds nothing to
 * RequestHooks.RequestCallback.
 */
package com.bratetor.zhongyujiaoyu.d;

public class ApiCallbacks {
    public interface PasswordErrorListener extends RequestHooks.RequestCallback {
    }
}
