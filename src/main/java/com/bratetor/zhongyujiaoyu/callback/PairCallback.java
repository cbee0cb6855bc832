/*
 * Listener that receives a result made of two strings at once.
 */
package com.bratetor.zhongyujiaoyu.callback;

public interface PairCallback {
    void onResult(String first, String second);
}
