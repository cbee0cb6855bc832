// Stands in for the community SDK: its pull-to-refresh container around a grid, a SwipeRefreshLayout.
package com.umeng.common.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class RefreshGvLayout extends SwipeRefreshLayout {

    public RefreshGvLayout(Context context) {
        super(context);
    }

    public RefreshGvLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
