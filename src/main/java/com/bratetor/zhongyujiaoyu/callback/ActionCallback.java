/*
 * Single-method listener that is told an action happened, with no data.
 */
package com.bratetor.zhongyujiaoyu.callback;

public interface ActionCallback {
    void onAction();
}
