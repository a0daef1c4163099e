/*
 * Parses the whole response body as a JSON array on the network thread. A body that is not an
 * array throws JSONException, which RequestCall reports through onError.
 */
package com.briroza.platform.framework.core.okhttp.callback;

import okhttp3.Response;

import org.json.JSONArray;

/**
 * 返回JSON数组的回调
 */
public abstract class ListCallback extends Callback<JSONArray> {

    @Override
    public JSONArray parseNetworkResponse(Response response) throws Exception {
        return new JSONArray(response.body().string());
    }
}
