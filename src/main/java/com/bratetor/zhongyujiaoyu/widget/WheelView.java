/*
 * Vertical picker built on a ScrollView whose one child is a column of text rows, padded with
 * blank rows so the first and last real items can reach the middle slot. Scroll position maps to a
 * row by dividing scrollY by the height of the first row built. onScrollChanged recolours the
 * nearest row while scrolling. After a finger lift, a delayed task polls until scrolling stops,
 * then snaps to the nearest row and reports it. onMeasure fixes the height to offset*2+1 rows once
 * a row height is known.
 */
package com.bratetor.zhongyujiaoyu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：一次显示 offset*2+1 项，中间一项为选中项。
 * 列表首尾各补offset个空项；onSelected报告、setSeletion接收的都是项在setItems所给列表中的下标。
 */
public class WheelView extends ScrollView {
    private static final int SELECTED_COLOR = 0xff0288ce;
    private static final int NORMAL_COLOR = 0xffbbbbbb;
    private static final int CHECK_DELAY = 50;

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout itemsLayout;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int displayItemCount = 3;
    private int selectedIndex = 1;
    /**
     * Taken from the first row built and used for every row, so all rows must measure the same
     * height. 0 means no rows yet, and each method that divides by it returns early.
     */
    private int itemHeight = 0;
    private int initialY;
    private Runnable scrollerTask;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);

        // 滚动停下后对齐到最近的一项，并报告选中项
        scrollerTask = new Runnable() {
            @Override
            public void run() {
                int newY = getScrollY();
                // Still moving: keep this position and check again later, so snapping happens only
                // after two equal readings.
                if (initialY != newY) {
                    initialY = newY;
                    postDelayed(scrollerTask, CHECK_DELAY);
                    return;
                }
                if (itemHeight == 0) {
                    return;
                }
                // With itemHeight 60 and offset 1, scrollY 130 gives divided 2 and remainder 10,
                // so the wheel snaps back to 120 and selectedIndex becomes 3, reported as list
                // index 2. scrollY 170 has remainder 50, so it snaps forward to 180 with
                // selectedIndex 4.
                final int remainder = initialY % itemHeight;
                final int divided = initialY / itemHeight;
                if (remainder == 0) {
                    selectedIndex = divided + offset;
                } else if (remainder > itemHeight / 2) {
                    // The snap is posted rather than run inline. selectedIndex is set at once, so
                    // the listener below already sees the target row.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0, initialY - remainder + itemHeight);
                        }
                    });
                    selectedIndex = divided + offset + 1;
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0, initialY - remainder);
                        }
                    });
                    selectedIndex = divided + offset;
                }
                if (onWheelViewListener != null) {
                    // Subtracting offset turns the padded row index back into a position in the
                    // caller's list; the item text is read from the padded list.
                    onWheelViewListener.onSelected(selectedIndex - offset, items.get(selectedIndex));
                }
            }
        };

        // 选中区上下两条线，不随内容滚动
        setBackgroundDrawable(new Drawable() {
            private final Paint paint = new Paint();

            @Override
            public void draw(Canvas canvas) {
                if (itemHeight == 0) {
                    return;
                }
                paint.setColor(SELECTED_COLOR);
                paint.setStrokeWidth(2);
                int width = getBounds().width();
                // The lines sit at the top and bottom of row number offset, the middle slot, and
                // span the middle two thirds of the width. As part of the background, they stay
                // put while the content scrolls.
                canvas.drawLine(width / 6f, itemHeight * offset, width * 5 / 6f, itemHeight * offset, paint);
                canvas.drawLine(width / 6f, itemHeight * (offset + 1), width * 5 / 6f, itemHeight * (offset + 1), paint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }

    /**
     * 选中项上下各显示几项；要在setItems之前调用。
     */
    public void setOffset(int offset) {
        this.offset = offset;
        // Resets the selection to the first real item, whose padded index equals offset.
        this.selectedIndex = offset;
    }

    public void setItems(List<String> list) {
        // Builds a new padded list: with offset 1 and input [a, b] it becomes ["", a, b, ""], four
        // rows of which three are visible.
        items = new ArrayList<>();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        displayItemCount = offset * 2 + 1;
        itemsLayout.removeAllViews();
        for (String item : items) {
            itemsLayout.addView(createItemView(item));
        }
        // createItemView has just set itemHeight, so this first colouring can already highlight
        // the row in the middle slot.
        refreshItemColors(getScrollY());
        requestLayout();
    }

    /**
     * 滚到第position项（不含补的空项）并选中它。
     */
    public void setSeletion(int position) {
        final int p = position;
        selectedIndex = p + offset;
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolling to position times the row height puts that item in the middle slot,
                // because offset padding rows lie above it. itemHeight is read when the posted
                // task runs.
                smoothScrollTo(0, p * itemHeight);
            }
        });
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    private TextView createItemView(String item) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setText(item);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        if (itemHeight == 0) {
            textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = textView.getMeasuredHeight();
        }
        return textView;
    }

    private void refreshItemColors(int y) {
        if (itemHeight == 0) {
            return;
        }
        int position = y / itemHeight + offset;
        int remainder = y % itemHeight;
        // Uses the same rounding as the snap task: more than half a row counts as the next row, so
        // the highlight and the final selection agree.
        if (remainder > itemHeight / 2) {
            position++;
        }
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            ((TextView) child).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度正好容下displayItemCount项
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * displayItemCount, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemColors(t);
    }

    @Override
    public void fling(int velocityY) {
        // Dividing the velocity by three shortens flings, so one swipe travels fewer rows.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            initialY = getScrollY();
            // Polling starts only on a finger lift; a scroll started by code, as in setSeletion,
            // does not start the snap task by itself.
            postDelayed(scrollerTask, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }
}
