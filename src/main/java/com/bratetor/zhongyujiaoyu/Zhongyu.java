/*
 * Sets up process-wide state when the app starts and hands out one shared Volley request queue and
 * image loader. onCreate stores the instance for getInstance, puts the application context in
 * Constant, runs the two init calls, builds the community session and tracks foreground state
 * through activity callbacks. The queue and the image loader are built only when first asked for,
 * and the loader reuses the same queue.
 */
package com.bratetor.zhongyujiaoyu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bratetor.zhongyujiaoyu.constant.BitmapCache;
import com.bratetor.zhongyujiaoyu.constant.Constant;
import com.bratetor.zhongyujiaoyu.until.ChatDataManager;
import com.umeng.comm.core.CommunitySDK;

/**
 * 应用入口：持有Volley请求队列、图片加载器和社区SDK。
 */
public class Zhongyu extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the application's onCreate has run.
     */
    private static Zhongyu instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private CommunitySDK communitySDK;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Constant.Global_Context = getApplicationContext();
        // ChatDataManager reads its helpers from AppRegistry, so AppRegistry goes first.
        AppRegistry.init(this);
        ChatDataManager.init(this);
        // 每个应用进程一个社区会话
        communitySDK = new CommunitySDK();
        // 应用在前台时为1；离开前台后为2，这时收到的消息以通知提示
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Constant.APPING = 1;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Moving between two activities pauses the first before resuming the second, so
                // APPING is briefly 2 and then back to 1.
                Constant.APPING = 2;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Zhongyu getInstance() {
        return instance;
    }

    /**
     * Built on first call with the application context, so the queue outlives any activity that
     * uses it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * The tag lets cancelPendingRequests cancel the request later.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The same tag value must later be passed to cancelPendingRequests.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * Cancels every pending or running request whose tag equals the given one.
     */
    public void cancelPendingRequests(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Shares the single request queue and gets a fresh BitmapCache limited to one eighth
            // of the maximum heap; it is built once and then reused.
            imageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
        }
        return imageLoader;
    }

    public CommunitySDK getCommunitySDK() {
        return communitySDK;
    }
}
