/*
 * Builds Volley ImageListener objects for four uses: reporting to a callback by tag, setting an
 * ImageView only while its tag still equals the request URL, doing both, and setting an ImageView
 * with no check. The tag check lives in setIfTagged, which also skips null bitmaps, so the
 * tag-based listeners never clear a view's current image.
 */
package com.bratetor.zhongyujiaoyu.until;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bratetor.zhongyujiaoyu.callback.ImageCallback;

/**
 * Volley图片监听。Volley在缓存未命中时会先立即回调一次空图（isImmediate且bitmap为null），
 * 那一次不是结果，这里都忽略。
 */
public class VolleyUility {

    /**
     * 图片到达时以tag回调onImageLoaded，失败时onLoadFailed
     */
    public static ImageLoader.ImageListener getMyImageListener(final String tag, final ImageCallback callback) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isImmediate && response.getBitmap() == null) {
                    return;
                }
                // Only the empty immediate reply is skipped. A cache hit arrives here at once with
                // its bitmap, and a later reply reaches the callback as given.
                callback.onImageLoaded(tag, response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onLoadFailed();
            }
        };
    }

    /**
     * 只在view的tag仍是本次请求的URL时设置图片（列表中复用的view可能已换了别的URL）
     */
    public static ImageLoader.ImageListener getTagImageListener(final ImageView view) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // No check for the empty immediate reply is needed, since setIfTagged ignores null
                // bitmaps.
                setIfTagged(view, response);
            }

            // On error the view keeps whatever image it already shows.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * 同getTagImageListener，并把到达的图片交给callback（不论tag）；失败时onLoadFailed
     */
    public static ImageLoader.ImageListener getTagImageListenerToGetBitmap(final ImageView view, final ImageCallback callback) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isImmediate && response.getBitmap() == null) {
                    return;
                }
                setIfTagged(view, response);
                // Called even when the view's tag no longer matches, with the request URL passed
                // as the tag.
                callback.onImageLoaded(response.getRequestUrl(), response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onLoadFailed();
            }
        };
    }

    public static ImageLoader.ImageListener getSimpleImageListener(final ImageView view) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Sets any non-null bitmap without a tag check; a null reply leaves the view
                // unchanged.
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                }
            }

            // Errors leave the view as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    private static void setIfTagged(ImageView view, ImageLoader.ImageContainer response) {
        Bitmap bitmap = response.getBitmap();
        // The caller must first set the view's tag to the exact URL string; a view with a null or
        // different tag does not receive the image.
        if (bitmap != null && response.getRequestUrl().equals(view.getTag())) {
            view.setImageBitmap(bitmap);
        }
    }
}
