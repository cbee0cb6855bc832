package com.bratetor.zhongyujiaoyu.d;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bratetor.zhongyujiaoyu.d.RequestHooks.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 微信下单请求：原始返回整段交给callback（在Volley工作线程上），由PaySelectFragment读取其中的
 * "result"；同时用Gson转成T交给listener。
 */
public class WxPayRequest<T> extends Request<T> {
    private Response.Listener<T> listener;
    private RequestCallback callback;
    private Map params;
    private Class<T> responseClass;
    private Gson gson = new Gson();

    public WxPayRequest(String url, Class<T> cls, Response.Listener<T> listener,
                        Response.ErrorListener errorListener, RequestCallback callback, Map param) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.callback = callback;
        this.params = param;
        this.responseClass = cls;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString = new String(response.data, Charset.forName("UTF-8"));
        callback.onPasswordError(jsonString);
        try {
            return Response.success(gson.fromJson(jsonString, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
