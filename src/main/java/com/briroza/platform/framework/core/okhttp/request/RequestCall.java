/*
 * Wraps one Request, or the exception that stopped it from being built, and runs it asynchronously
 * through the shared OkHttpClient. A per-call timeout above zero builds a derived client; zero
 * keeps the shared defaults. Each outcome is posted to the main Handler: onResponse then onAfter
 * on success, or onError then onAfter for a build error, transport failure, cancellation, non-2xx
 * status, or an exception from parseNetworkResponse.
 */
package com.briroza.platform.framework.core.okhttp.request;

import android.os.Handler;

import com.briroza.platform.framework.core.okhttp.OkHttpUtils;
import com.briroza.platform.framework.core.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次请求：可设置超时，execute异步执行并在主线程回调。
 * 服务器返回非2xx时，onError的异常信息为返回的内容。
 */
public class RequestCall {
    private Request request;
    /**
     * In milliseconds; 0 means the shared client's value is used.
     */
    private long readTimeOut, writeTimeOut, connTimeOut;
    private Exception buildError;
    /**
     * Set only once execute runs, so cancel before that does nothing.
     */
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** 请求无法生成（如地址不合法）时，execute直接回调onError */
    public RequestCall(Exception buildError) {
        this.buildError = buildError;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public Call getCall() {
        return call;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        if (buildError != null) {
            sendFail(delivery, null, buildError, callback);
            return;
        }
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            // newBuilder keeps the shared client's connection pool and dispatcher and changes only
            // the timeouts.
            OkHttpClient.Builder builder = client.newBuilder();
            if (readTimeOut > 0) builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            if (connTimeOut > 0) builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            client = builder.build();
        }
        // Runs on the thread that called execute, before the request is enqueued.
        callback.onBefore(request);
        call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                sendFail(delivery, call, e, callback);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A cancel that comes after the response has arrived is still reported as an
                    // error.
                    if (call.isCanceled()) {
                        sendFail(delivery, call, new IOException("Canceled!"), callback);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        // The error body becomes the exception message; reading it consumes the
                        // body.
                        sendFail(delivery, call, new IOException(response.body().string()), callback);
                        return;
                    }
                    // Runs on an OkHttp worker thread. If it throws, the catch below reports
                    // onError.
                    final T o = callback.parseNetworkResponse(response);
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            // An exception from onResponse is printed and swallowed, so onAfter
                            // still runs and onError is not called for it.
                            try {
                                callback.onResponse(o);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callback.onAfter();
                        }
                    });
                } catch (Exception e) {
                    sendFail(delivery, call, e, callback);
                } finally {
                    // The response is closed as soon as this returns, so parseNetworkResponse must
                    // read everything it needs from the body first.
                    response.close();
                }
            }
        });
    }

    /**
     * call is null when the request could not be built.
     */
    private static <T> void sendFail(Handler delivery, final Call call, final Exception e, final Callback<T> callback) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onAfter();
            }
        });
    }
}
