/*
 * INetProxy backed by a Volley RequestQueue that sends each Request as a JSON object request and
 * converts the reply with Gson. An MD5 of the URL plus body is the request's key. It tags the
 * request and sits in a set while the request is in flight, and both callbacks remove it. A key
 * already in the set is only logged, and the request is still sent.
 */
package com.evlenor.ecloud.http.net.proxy;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evlenor.ecloud.http.net.NetException;
import com.evlenor.ecloud.http.net.Request;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.MD5Util;
import com.evlenor.ecloud.utils.ValidUtils;
import com.evlenor.ecloud.utils.action.IAction1;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Volley的请求接口
 */
public class VolleyProxy implements INetProxy {

    private RequestQueue                        mRequestQueue;
    private Set<String>                         mRequestSet;

    private Gson                                mGson;

    /**
     * The queue is built from the application context rather than the caller's Context.
     */
    public VolleyProxy(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mRequestSet = new HashSet<>();
        mGson = new Gson();
    }

    @Override
    public <T> void enqueue(Request req, IAction1<T> success, IAction1<NetException> failed, Class<T> clazz) {
        String feature = MD5Util.encrypt(req.getUrl() + req.getBody());
        if (mRequestSet.contains(feature)) {
            LogHelper.test("repeat request");
        }
        // Volley: 0 为 GET，1 为 POST
        int method = com.android.volley.Request.Method.GET;
        // Any method string other than Request.POST falls back to GET.
        if (req.getMethod().equals(Request.POST)){
            method = com.android.volley.Request.Method.POST;
        }
        com.android.volley.Request<JSONObject> request = new JsonObjectRequest(method, req.getUrl(), req.getBody(), response -> {
            mRequestSet.remove(feature);
            if (response != null){
                try {
                    String json = response.toString();
                    // Example: with clazz = String.class, the else branch runs and success gets
                    // the JSON text unchanged through a raw cast. Any other valid class is parsed
                    // by Gson, and a JsonSyntaxException is reported through failed.
                    if (ValidUtils.isValid(clazz) && !(String.class.equals(clazz))) {
                        success.invoke(mGson.fromJson(json, clazz));
                    }else {
                        ((IAction1) success).invoke(json);
                    }
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    failed.invoke(new NetException(e.getMessage()));
                }
            } else {
                // A null reply is turned into a failure rather than passed to success.
                failed.invoke(new NetException("response json null"));
            }
        }, error -> {
            mRequestSet.remove(feature);
            error.printStackTrace();
            failed.invoke(new NetException(error.getMessage()));
        });

        // The initial timeout is 30 seconds, with one retry. A backoff multiplier of 1.0 keeps the
        // retry's timeout the same.
        request.setRetryPolicy(new DefaultRetryPolicy(INetProxy.TIME_OUT * 1000,
                1, 1.0f));
        request.setTag(feature);

        mRequestSet.add(feature);
        mRequestQueue.add(request);
    }
}
