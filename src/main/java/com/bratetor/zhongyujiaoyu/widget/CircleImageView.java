/*
 * Draws an ImageView's normal output into an offscreen bitmap, then paints it onto the real canvas
 * through a shader, as a circle centred in the padded content area. The bitmap, its canvas and the
 * shader are reused across frames and rebuilt only when the view size changes.
 */
package com.bratetor.zhongyujiaoyu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把ImageView平常画出的图片裁成内容区中间的圆。
 */
public class CircleImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap buffer;
    private Canvas bufferCanvas;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn when there is no drawable or the view has not been laid out yet.
        if (getDrawable() == null || width <= 0 || height <= 0) {
            return;
        }
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(buffer);
            // The shader samples the buffer itself, so redrawing into the buffer each frame
            // updates the circle without a new shader.
            paint.setShader(new BitmapShader(buffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // 先按ImageView自己的缩放方式画到缓冲图上，再以圆形画出
        buffer.eraseColor(Color.TRANSPARENT);
        super.onDraw(bufferCanvas);
        float contentWidth = width - getPaddingLeft() - getPaddingRight();
        float contentHeight = height - getPaddingTop() - getPaddingBottom();
        // For a 100x80 view with padding 10 on each side, the content is 80x60, so the radius is
        // 30 and the centre is at (50, 40).
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        canvas.drawCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f,
                radius, paint);
    }
}
