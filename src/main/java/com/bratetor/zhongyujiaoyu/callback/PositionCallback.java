/*
 * Listener that receives the selected int position through one method.
 */
package com.bratetor.zhongyujiaoyu.callback;

public interface PositionCallback {
    void onPositionSelected(int position);
}
