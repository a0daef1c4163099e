/*
 * Base for Volley JSON requests whose subclasses turn the raw network response into a typed result
 * through handleResponse. parseNetworkResponse wraps that call, so any exception it throws reaches
 * the error listener as a VolleyError. Static helpers build the signed parameter maps (terminal,
 * user key, seconds timestamp and mdkey) and decode response bytes as UTF-8.
 */
package com.evlenor.ecloud.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.Md5;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennorex.log.method.ICallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Describe: 基本请求模型
 */
public abstract class BaseJsonRequest<T> extends JsonRequest<T> {

    /**
     * 初始化基本请求
     *
     * @param method
     * @param url
     * @param requestBody
     * @param listener
     * @param errorListener
     */
    public BaseJsonRequest(int method, String url, String requestBody,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // url is a path relative to BaseRequest.API, read when the request is built. Reading that
        // static field initializes BaseRequest first, so the profile has already chosen the base.
        super(method, BaseRequest.API + url, requestBody, listener, errorListener);
    }
    protected void ifValid(String result, ICallback<String> iCallback)
    {
        Gson gson = new Gson();
       JsonObject jsonObject = gson.fromJson(result, JsonObject.class);
    }
    /**
     * 初始化基本请求
     *
     * @param url
     * @param requestBody
     * @param listener
     * @param errorListener
     */
    public BaseJsonRequest(String url, String requestBody,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Unlike the other constructor, url is sent as given with no API prefix, and the method is
        // always POST.
        super(Method.POST, url, requestBody, listener, errorListener);
        LogHelper.test("requestBody-----" + requestBody);
    }

    /**
     * 处理接口返回来的数据
     *
     * @param response
     * @return
     * @throws Exception
     */
    protected abstract T handleResponse(NetworkResponse response) throws Exception;

    /**
     * 解析接口返回来的数据，交由handleResponse返回对象
     *
     * @param response
     * @return
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        // Any exception from the subclass parser, a malformed body included, becomes a Volley
        // error result instead of escaping. Cache headers are parsed only on the success path.
        try {
            T result = handleResponse(response);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    protected static Map<String, String> buildMap(String account) {
        int terminal = 1;
        // Seconds since the epoch, truncated to int; for example, 12345678 ms gives t = 12345. The
        // same t feeds both the t entry and the mdkey digest, so the two always agree.
        int t = (int)(System.currentTimeMillis()/1000);
        Map<String, String> localMap = new HashMap<>();
        localMap.put("terminal", String.valueOf(terminal));
        localMap.put("usercode", account);
        localMap.put("t", String.valueOf(t));
        localMap.put("mdkey", Md5.encrypt(String.valueOf(account),t));
        return localMap;
    }
    /**
     * Same signed map keyed by the numeric userid instead of usercode; terminal is again fixed at
     * 1.
     */
    protected static Map<String, String> buildMap(int userid) {
        int terminal = 1;
        int t = (int)(System.currentTimeMillis()/1000);
        Map<String, String> localMap = new HashMap<>();
        localMap.put("terminal", String.valueOf(terminal));
        localMap.put("userid", String.valueOf(userid));
        localMap.put("t", String.valueOf(t));
        localMap.put("mdkey", Md5.encrypt(String.valueOf(userid),t));
        return localMap;
    }
    /**
     * Decodes as UTF-8 whatever charset the response headers declare; the checked exception comes
     * from the charset-name constructor.
     */
    protected static String toString(byte[] data) throws UnsupportedEncodingException {
        return new String(data, "UTF-8");
    }
}
