/*
 * Turns a form POST into a typed result. Volley calls getParams for the body, parseNetworkResponse
 * on a worker thread to decode and check the reply, and deliverResponse on the main thread to hand
 * a success to the listener. An error field in the reply and JSON that cannot be parsed both reach
 * the error listener given to the constructor.
 */
package com.bratetor.zhongyujiaoyu.d;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bratetor.zhongyujiaoyu.d.RequestHooks.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 以POST提交参数表，把返回的JSON用Gson转成T。
 * 返回中带非空"error"时交给callback（在Volley工作线程上）并使请求失败。
 */
public class PostRequest<T> extends Request<T> {
    private Response.Listener<T> listener;
    protected RequestCallback callback;
    /**
     * Raw type; each key and value must be a String for Volley to encode the body.
     */
    private Map params;
    protected Class<T> responseClass;
    protected Gson gson = new Gson();

    public PostRequest(String url, Class<T> cls, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, RequestCallback callback, Map param) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.callback = callback;
        this.params = param;
        this.responseClass = cls;
        // Replies are never cached, so each call reaches the server.
        setShouldCache(false);
        // 5000 ms timeout and 0 retries, so a POST is sent once and a slow server gives a timeout
        // error rather than a second submission.
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is read as UTF-8 whatever charset the response headers declare.
            String jsonString = new String(response.data, Charset.forName("UTF-8"));
            // The reply must be a JSON object: a top-level array throws JSONException. optString
            // gives "" when "error" is missing.
            String error = new JSONObject(jsonString).optString("error");
            if (!error.equals("")) {
                // callback must be non-null whenever a reply can carry an error; it runs before
                // the error listener is told.
                callback.onPasswordError(error);
                return Response.error(new VolleyError(error));
            }
            // Gson maps the whole reply onto responseClass; fields missing from the JSON keep
            // their default values.
            return Response.success(gson.fromJson(jsonString, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | JsonSyntaxException e) {
            // Both malformed JSON and a shape Gson cannot map end here as a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs on the main thread and only for replies that passed parseNetworkResponse.
        listener.onResponse(response);
    }
}
