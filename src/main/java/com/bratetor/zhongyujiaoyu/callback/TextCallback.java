package com.bratetor.zhongyujiaoyu.callback;

/**
 * Reports an error message, or that the work succeeded.
 */
public interface TextCallback {
    void onError(String error);

    void onSuccess();
}
