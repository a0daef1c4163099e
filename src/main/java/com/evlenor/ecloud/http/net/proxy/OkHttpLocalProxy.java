/*
 * Sends a Request through OkHttp asynchronously and passes the body to the success callback,
 * either raw or parsed by Gson into the given class. Callbacks run on OkHttp's worker threads.
 * Each successful body is also stored in a static map keyed by URL, the xservice-action header and
 * the body. When the call fails with an IOException, the stored body for the same key is delivered
 * instead, so a caller can receive a stale result with no sign of it. Non-2xx responses are never
 * stored and never fall back to a stored body.
 */
package com.evlenor.ecloud.http.net.proxy;

import com.evlenor.ecloud.http.net.NetException;
import com.evlenor.ecloud.http.net.Request;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.action.IAction1;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 网络代理（默认）：请求成功的结果按请求保存在本地，网络失败时返回上次保存的结果
 */
public class OkHttpLocalProxy implements INetProxy {

    /**
     * Static, so it is shared by every instance and lasts for the whole process. It is a
     * ConcurrentHashMap because the callbacks write to it from worker threads, and entries are
     * never removed.
     */
    private static final Map<String, String> LOCAL = new ConcurrentHashMap<>();

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();
    private final Gson mGson = new Gson();

    /**
     * 是否使用本地保存的结果
     */
    protected boolean enableLocal() {
        return true;
    }

    @Override
    public <T> void enqueue(Request req, IAction1<T> success, IAction1<NetException> failed, Class<T> clazz) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(req.getUrl());
        for (Map.Entry<String, String> entry : req.getHeader().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        // Calling equals on the POST constant keeps a null method safe. A null method, or any
        // other value, leaves the builder as a GET.
        if (Integer.valueOf(Request.POST).equals(req.getMethod())) {
            String body = req.getBody() == null ? "" : req.getBody();
            builder.post(RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON), body));
        }
        // The parts are joined with |, and a missing header or body becomes the text null. For
        // example, url u with no action header and body {} gives the key u|null|{}.
        final String key = req.getUrl() + "|" + req.getHeader().get("xservice-action") + "|" + req.getBody();
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String local = enableLocal() ? LOCAL.get(key) : null;
                if (local != null) {
                    LogHelper.test("OkHttpLocalProxy---network failed, local result: " + e.getMessage());
                    deliver(local, success, failed, clazz);
                } else {
                    failed.invoke(new NetException(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the body to the end and closes it, so the body can be read only
                // once here.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    failed.invoke(new NetException("http " + response.code() + "\n" + body, response.code(), body));
                    return;
                }
                // The body is stored before parsing, so a body that later fails Gson parsing is
                // still kept and will be replayed after a network failure.
                if (enableLocal()) {
                    LOCAL.put(key, body);
                }
                deliver(body, success, failed, clazz);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(String body, IAction1<T> success, IAction1<NetException> failed, Class<T> clazz) {
        // A null or String class gets the raw body back. Otherwise Gson parses it: an empty body
        // passes null to success, and a JsonSyntaxException is sent to failed.
        if (clazz == null || String.class.equals(clazz)) {
            ((IAction1<String>) success).invoke(body);
            return;
        }
        try {
            success.invoke(mGson.fromJson(body, clazz));
        } catch (JsonSyntaxException e) {
            failed.invoke(new NetException(e.getMessage()));
        }
    }
}
