/*
 * Generic listener that is handed a T value or an error message.
 */
package com.bratetor.zhongyujiaoyu.callback;

public interface ValueCallback<T> {
    void onValue(T value);

    void onError(String errorMessage);
}
