/*
 * A WebView that forwards every scroll change to one optional listener after handling the change
 * itself.
 */
package com.bratetor.zhongyujiaoyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 会把滚动变化告诉ScrollChangeListener的WebView。
 */
public class DefWebView extends WebView {
    private ScrollChangeListener scrollChangeListener;

    public interface ScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public DefWebView(Context context) {
        super(context);
    }

    public DefWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Holds a single listener: a new call replaces the old one, and null stops the forwarding.
     */
    public void setOnCustumScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the WebView's own scroll handling is done before the listener is
        // told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
