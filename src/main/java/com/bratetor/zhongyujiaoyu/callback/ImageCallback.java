package com.bratetor.zhongyujiaoyu.callback;

import android.graphics.Bitmap;

/**
 * Gives back a loaded bitmap with its URL, or reports a failed load.
 */
public interface ImageCallback {
    void onImageLoaded(String imageUrl, Bitmap loadedImage);

    void onLoadFailed();
}
