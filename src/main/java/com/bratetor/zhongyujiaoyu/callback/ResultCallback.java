/*
 * Generic listener that gets either a value of type T or an error text.
 */
package com.bratetor.zhongyujiaoyu.callback;

public interface ResultCallback<T> {
    void onValue(T value);

    void onError(String errorMessage);
}
