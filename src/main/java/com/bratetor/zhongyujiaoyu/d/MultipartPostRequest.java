/*
 * Sends a POST through Volley and turns the JSON reply into an instance of the given class with
 * Gson. The body is multipart form data when a non-empty image list is given, and the request's
 * ordinary encoded parameters otherwise. getBody and getBodyContentType make the same image-list
 * test, so the body and its declared content type always agree. While parsing a reply, the first
 * Set-Cookie value found in the headers is kept in the public cookie field and handed to the
 * settings manager's saveCookie.
 */
package com.bratetor.zhongyujiaoyu.d;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bratetor.zhongyujiaoyu.AppRegistry;
import com.bratetor.zhongyujiaoyu.until.ImageFile;
import com.bratetor.zhongyujiaoyu.until.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartPostRequest<T> extends Request<T>{
    private static final String LOG_TAG = "JsonObjectPostRequest";
    /**
     * Used both to separate parts in getBody and in the Content-Type header from
     * getBodyContentType, so the two must read the same string; each part opens with two dashes
     * plus this value, and the body ends with it followed by two more dashes.
     */
    private String boundary="--------------520-13-14";
    private String contentType =  "multipart/form-data";
    /**
     * Created empty in the constructor and returned as is by getHeaders, so the code shown adds no
     * extra headers.
     */
    private Map<String, String> headers;
    private List<ImageFile> images;

    private String responseHeaders;
    private Response.Listener<T> listener;
    private Map<String, String> params;
    private Class<T> responseClass;

    /**
     * Holds the cookie from the most recent reply that carried one; a later reply without one
     * leaves the earlier value in place.
     */
    public String cookie;
    private Gson gson;

    public MultipartPostRequest(String url, Class<T> cls, List<ImageFile> images, Response.Listener<T> listener
            , Response.ErrorListener errorListener, Map param) {
        super(Method.POST, url, errorListener);
        this.headers = new HashMap<String,String>(1);
        this.listener = listener;
        gson = new Gson();
        this.params = param;
        this.responseClass = cls;
        setShouldCache(false);
        this.images = images;
        // A 5000 ms timeout and zero retries, so a timed-out upload goes to the error listener
        // instead of being sent again.
        this.setRetryPolicy(
                new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
    }
    @Override
    /*
     * 先通过Response.error处理请求到的数据,返回给我们,觉得这个方法是必不可少的,
     * 所以上面我们会强制重写这个方法，我们可以返回指定的类型
     * 
     * (non-Javadoc)
     * @see com.android.volley.Request#parseNetworkResponse(com.android.volley.NetworkResponse)
     */
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> res = null;
        try {
            String jsonString = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            // The header map is flattened to its toString form, e.g. {Set-Cookie=sid=abc; path=/},
            // and the non-greedy pattern takes the shortest run up to the first semicolon,
            // Set-Cookie=sid=abc;. Matching is case-sensitive and only the first hit is used.
            responseHeaders = response.headers.toString();
            Pattern p = Pattern.compile("Set-Cookie.*?;");
            Matcher m = p.matcher(responseHeaders);
            if(m.find()){
                cookie = m.group();
                Log.w("LOG", "cookie from server received");
                // Drops the 11 characters of Set-Cookie= and the trailing semicolon, so the
                // example above stores sid=abc.
                cookie = cookie.substring(11,cookie.length()-1);
                PreferenceStore session = AppRegistry.getInstance().getSettingsManager();
                session.saveCookie(cookie);
            }
            Log.i(LOG_TAG, jsonString);
            JSONObject result;
            // Building a JSONObject makes a reply that is not a JSON object throw JSONException,
            // which becomes a ParseError before Gson runs.
            result = new JSONObject(jsonString);

            try {
                // Gson maps the same text onto responseClass; a shape mismatch raises
                // JsonSyntaxException and is delivered as a ParseError.
                res = Response.success(gson.fromJson(jsonString, responseClass),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (JsonSyntaxException e2) {
                res = Response.error(new ParseError(e2));
            }
        } catch (UnsupportedEncodingException e) {
            res = Response.error(new ParseError(e));
        } catch (JSONException je) {
            Log.e("222", "2222");
            res = Response.error(new ParseError(je));
        }
        return res;
    }
    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
    @Override
    /*
     * 这里设置POST请求所要提交的数据
     */
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returns the constructor's map unchanged; with no images, Volley's default getBody
        // encodes it, and a null or empty map gives no body.
        return params;
    }
    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] result;
        // Multipart is used only when there is at least one image; the map from getParams must
        // then be non-null because its entries are iterated.
        if(images!=null&&images.size()!=0){
            Map<String, String> params = getParams();
            StringBuilder sb = new StringBuilder();
            // 对于每一个键值对
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // 拼接字符串
                sb.append("--");
                sb.append(boundary);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"\r\n\r\n");
                sb.append(entry.getValue());
                sb.append("\r\n");
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int size = images.size();
            String fieldName = "";
            // Field names follow position: index 0 gets the idCard name and index 1 the proCard
            // name. Because default leaves fieldName unchanged, a third or later image reuses the
            // proCard name.
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        fieldName = "13900000000idCard";
                        break;

                    case 1:
                        fieldName = "13900000000proCard";
                        break;

                    default:
                        break;
                }
                ImageFile formImage = images.get(i);

                StringBuffer partHeader = new StringBuffer();
                partHeader.append("--" + boundary).append("\r\n");
                partHeader.append("Content-Disposition: form-data;")
                        .append(" name=\"").append(fieldName).append("\"")
                        .append("; filename=\"").append(fieldName + ".png").append("\"")
                        .append("\r\n").append("Content-Type: ")
                        .append(formImage.getMimeType()).append("\r\n").append("\r\n");

                // 将参数头的数据写入到输出流中
                try {
                    // sb holds every text field. Writing it here and then clearing it puts the
                    // fields before the first image only, since later passes write an empty
                    // string.
                    baos.write(sb.toString().getBytes("utf-8"));
                    sb.setLength(0);// 表单参数只在第一张图片前写一次
                    baos.write(partHeader.toString().getBytes("utf-8"));
                    baos.write(formImage.getData());
                    Log.e("formImage.lenth", String.valueOf(formImage.getData().length));
                    baos.write("\r\n".getBytes("utf-8"));
                } catch (IOException e) {
                    Log.e("ioexce", String.valueOf(e));
                    e.printStackTrace();
                }

            }
            String closingBoundary = "--" + boundary + "--\r\n";
            try {
                baos.write(closingBoundary.getBytes("utf-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.v("zgy", "=====formImage====\n" + baos.toString());
            result = baos.toByteArray();
        }else {
            result = super.getBody();
        }
        return result;
    }
    @Override
    /*
     * POST请求数据类型设置为头信息
     * (non-Javadoc)
     * @see com.android.volley.Request#getBodyContentType()
     */
    public String getBodyContentType() {
        if (images == null || images.size() == 0) {
            return super.getBodyContentType();// 没有图片时getBody发的是url编码的参数
        }
        // Carries the boundary so the server can split the body built in getBody.
        return contentType + "; boundary=" + boundary;
    }
    @Override
    /*
     * 返回Request对象的头，这里为空
     */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

}
