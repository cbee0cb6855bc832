/*
 * Shows a dimmed overlay with a spinner and an optional caption over a parent view group, and
 * attaches itself to that parent in the constructor, so callers only toggle it with show and hide.
 * Back-key cancellation needs three steps to work together: setCancelable makes the view
 * focusable, show requests focus when cancelable, and onKeyDown acts only while the overlay is
 * visible. A hidden or non-cancelable overlay passes the key on.
 */
package com.bratetor.zhongyujiaoyu.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratetor.zhongyujiaoyu.Zhongyu;
import com.bratetor.zhongyujiaoyu.callback.ActionCallback;

/**
 * 加载遮罩：一个转圈和一行文字，铺满构造时给的父布局，盖住并拦下下面的点击。
 * 建好时是隐藏的。可取消时按返回键会隐藏它、调用ActionCallback，再取消以字符串标签加入的Volley请求。
 */
public class LoadingView extends LinearLayout {
    private boolean cancelable;
    private String stringTag;
    private ActionCallback listener;

    public LoadingView(ViewGroup parent, Context context, String text, boolean cancelable) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x66000000);
        // 遮罩吃掉触摸，下面的控件点不到
        setClickable(true);
        // 高过带阴影的按钮，保证画在最上面
        ViewCompat.setElevation(this, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));

        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        // An empty or null caption is set to GONE, so the spinner stays centred alone instead of
        // leaving a blank line's space below it.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        }
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // This goes through the setter rather than the field so that focusability matches the flag
        // from the start.
        setCancelable(cancelable);
        setVisibility(GONE);
        // MATCH_PARENT on both axes makes the overlay cover the whole parent, which must accept
        // plain ViewGroup.LayoutParams.
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show() {
        setVisibility(VISIBLE);
        // bringToFront moves it to the end of the parent's child list, so views added after
        // construction are not drawn over it.
        bringToFront();
        if (cancelable) {
            // 取得焦点才能收到返回键
            requestFocus();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 可取消时遮罩可获得焦点，显示时按返回键取消。
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        setFocusable(cancelable);
        setFocusableInTouchMode(cancelable);
    }

    /**
     * 取消时调用的回调。
     */
    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    /**
     * 取消时要取消的Volley请求的标签。
     */
    public void setStringTag(String stringTag) {
        this.stringTag = stringTag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && cancelable && getVisibility() == VISIBLE) {
            hide();
            // 先回调：回调可能在这里设置标签
            if (listener != null) {
                listener.onAction();
            }
            if (stringTag != null) {
                Zhongyu.getInstance().cancelPendingRequests(stringTag);
            }
            // Returning true consumes the key, so the activity does not also handle back and
            // close.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
