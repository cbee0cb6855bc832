/*
 * Gives Volley's ImageLoader an in-memory LRU store keyed by image URL. It also carries static
 * fields that screens set and read to pass avatars and the current chat partner between them.
 * Those fields belong to the class, not to a cache instance, so they last for the whole process
 * while each new BitmapCache starts empty.
 */
package com.bratetor.zhongyujiaoyu.constant;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片内存缓存；静态字段在页面之间传递头像和当前聊天对象。
 */
public class BitmapCache implements ImageLoader.ImageCache {
    public static Bitmap bitmap;// 登录时取得的头像
    public static Bitmap avatarBitmap;// 启动页取得的头像
    public static String chatUserId = "";// 支付完成后要打开的聊天对象
    public static String doctorNickname;
    public static String doctorUsername;

    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // 按字节计，上限为可用内存的八分之一
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts a bitmap by its pixel bytes: a 100×100 ARGB_8888 image has 400 bytes per
                // row × 100 rows = 40,000, the same unit as maxSize.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
