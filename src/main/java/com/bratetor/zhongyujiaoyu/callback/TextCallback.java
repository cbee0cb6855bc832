package com.bratetor.zhongyujiaoyu.callback;

/**
 * Reports an error message, or asks the caller to try once more.
 */
public interface TextCallback {
    void onError(String error);

    void onRetry();
}
