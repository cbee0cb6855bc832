/*
 * Generic listener receiving either a T value or an error message string.
 */
package com.bratetor.zhongyujiaoyu.callback;

/**
 * 返回回调接口
 */
public interface TypedCallback<T> {
    void onValue(T value);

    void onError(String errorMessage);
}
