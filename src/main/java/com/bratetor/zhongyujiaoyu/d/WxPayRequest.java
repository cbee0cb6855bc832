/*
 * Handles the WeChat order request by sending the same UTF-8 response body two ways: as raw text
 * to the callback and, decoded by Gson into T, to the listener.
 */
package com.bratetor.zhongyujiaoyu.d;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bratetor.zhongyujiaoyu.d.RequestHooks.RequestCallback;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 微信下单请求：原始返回整段交给callback（在主线程上，先于listener和errorListener；PaySelectFragment
 * 在其中读取"result"、提示用户），同时用Gson转成T交给listener。
 */
public class WxPayRequest<T> extends PostRequest<T> {

    public WxPayRequest(String url, Class<T> cls, Response.Listener<T> listener,
                        Response.ErrorListener errorListener, RequestCallback callback, Map param) {
        super(url, cls, listener, errorListener, callback, param);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The body is always decoded as UTF-8, whatever charset the response headers give.
        final String jsonString = new String(response.data, Charset.forName("UTF-8"));
        // Volley runs parseNetworkResponse on a worker thread, so posting to the main looper lets
        // the callback touch the UI.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The callback gets every response body, including bodies that fail to parse
                // below.
                callback.onPasswordError(jsonString);
            }
        });
        try {
            // gson, responseClass and callback come from PostRequest; the cache entry is built
            // from the response's own headers.
            return Response.success(gson.fromJson(jsonString, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            // Malformed JSON reaches errorListener as a ParseError, but the raw text has already
            // been posted to the callback.
            return Response.error(new ParseError(e));
        }
    }
}
