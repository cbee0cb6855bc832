/*
 * Decodes large drawable resources once and caches each bitmap by resource id in a process-wide
 * singleton. Later calls with the same id return the same object until release empties the map.
 */
package com.bratetor.zhongyujiaoyu.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 读取大图资源（引导页、登录背景），按资源id保留，release后由系统回收。
 */
public class BitmapLoader {
    private static BitmapLoader instance;
    private Map<Integer, Bitmap> bitmaps = new HashMap<>();

    private BitmapLoader() {
    }

    public static synchronized BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    public Bitmap loadBitmap(int resId, Context context) {
        // A cache hit skips decoding and does not use the given context.
        Bitmap bitmap = bitmaps.get(resId);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;// 省一半内存
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
            // A null decode result is stored too; since get then returns null, the next call
            // decodes again.
            bitmaps.put(resId, bitmap);
        }
        return bitmap;
    }

    /**
     * 只放开引用，不recycle：页面关闭前仍可能再画一次这些图
     */
    public void release() {
        bitmaps.clear();
    }
}
