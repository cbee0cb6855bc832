/*
 * Listener that receives a changed int index through its one method.
 */
package com.bratetor.zhongyujiaoyu.callback;

public interface IndexCallback {
    void onIndexChanged(int index);
}
