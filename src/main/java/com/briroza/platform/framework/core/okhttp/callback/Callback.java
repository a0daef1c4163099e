/*
 * Contract used by RequestCall. onBefore runs inside execute before the call is enqueued.
 * parseNetworkResponse turns a 2xx response into T, then onResponse or onError runs, and each is
 * followed by onAfter.
 */
package com.briroza.platform.framework.core.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * 网络请求回调：parseNetworkResponse在子线程执行，其余方法在主线程执行
 */
public abstract class Callback<T> {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /** 下载进度，progress为0~1 */
    public void inProgress(float progress, long total) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response) throws JSONException;
}
