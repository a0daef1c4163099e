/*
 * Turns NetManager requests into RxJava Observables that unwrap the server's response envelope.
 * init must run first to hand the context to NetManager and record both hosts. enqueue
 * base64-encodes the body into a header and subscribes to NetManager's raw string. If that string
 * is a JSON object with an "err" field, it is decoded through Response into the caller's type;
 * otherwise it is emitted as is. Work runs on the io scheduler, and results are delivered on the
 * Android main thread.
 */
package com.evlenor.ecloud.http.request;

import android.content.Context;

import com.evlenor.ecloud.http.net.NetException;
import com.evlenor.ecloud.http.net.NetManager;
import com.evlenor.ecloud.http.net.Request;
import com.evlenor.ecloud.http.response.Response;
import com.evlenor.ecloud.utils.Encrypt;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 网络逻辑
 */
public class Net {
    static Gson gson = new Gson();
    static String host;
    public static String platform_host;

    /**
     * Hands the context to NetManager and stores both hosts in static fields, which stay null
     * until this runs.
     */
    public static void init(Context context, String host, String platform_host) {
        NetManager.inst.init(context);
        Net.host = host;
        Net.platform_host = platform_host;
    }

    /**
     * 异步请求
     *
     * @param request 请求对象
     * @param clazz   请求结果类
     * @param <T>     请求结果泛型抽象
     * @return Observable
     */
    @SuppressWarnings("unchecked")
    public static <T> Observable<T> enqueue(final Request request, final Class<T> clazz) {
        // Nothing is sent until subscription, and each new subscriber triggers a fresh request
        // because Observable.create runs its body per subscription.
        return Observable.<T>create(subscribe -> {
            // The action is read before any header is added and is later used by handleJsonResult
            // to decide whether a failed response becomes an error.
            String action = request.getHeader().get("xservice-action");

            // Adds the base64 of the body as an extra header on the caller's own Request object.
            request.addHeader("xservice-dat", Encrypt.base64(request.getBody()));
            LogHelper.test("Net----request=" + new Gson().toJson(request));

            // get encoded data from server
            NetManager.enqueue(request, String.class)
                    .subscribe(result -> {
                        try {
                            LogHelper.test("net data: \n'" + result + "'");
                            // A string that is not a JSON object throws JsonSyntaxException, which
                            // is caught below and becomes onError.
                            if (new Gson().fromJson(result,
                                    JsonObject.class).has("err"))
                                // handle with http standard response
                                handleJsonResult(subscribe, result, action, null, clazz);
                            else
                                // not http standard response directly pass to data layer
                                subscribe.onNext((T) result);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            subscribe.onError(e);
                        }
                    }, subscribe::onError, subscribe::onComplete);

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a copy without the two xservice headers, leaving the caller's map untouched; a map
     * that ValidUtils rejects is returned as given.
     */
    private static Map<String, String> preHandleHeader(Map<String, String> map) {
        if (ValidUtils.isValid(map)) {
            Map<String, String> tmp = new HashMap<>(map);
            tmp.remove("xservice-dat");
            tmp.remove("xservice-auth");
            return tmp;
        }
        return map;
    }

    private static String preHandleBody(String body) {
        // The cheap substring test avoids parsing bodies without a quoted "ts" key. For example,
        // {"ts":5,"a":1} becomes {"a":1}.
        if (ValidUtils.isValid(body) && body.contains("\"" + RequestConstant.VERSION + "\"")) {
            JsonObject jsonObject = new Gson().fromJson(body, JsonObject.class);
            jsonObject.remove(RequestConstant.VERSION);
            return jsonObject.toString();
        }
        return body;
    }

    /**
     * Emits dat decoded as clazz, or dat's text for String, or "" when dat is not valid; a failed
     * envelope or an invalid input string becomes a NetException.
     */
    private static <T> boolean handleResult(ObservableEmitter<T> subscribe, String result, Class<T> clazz) {
        if (!ValidUtils.isValid(result)) {
            subscribe.onError(new NetException("response failed:\n" + result));
            return false;
        }

        Gson gson = new Gson();
        Response response = gson.fromJson(result, Response.class);
        if (response.isValid()) {
            if (!String.class.equals(clazz)) {
                // not a String result deserialize object
                subscribe.onNext(gson.fromJson(response.getDat(), clazz));
            } else {
                // a String result
                if (ValidUtils.isValid(response.getDat()))
                    subscribe.onNext((T) response.getDat().toString());
                else
                    subscribe.onNext((T) "");
            }
            return true;
        } else {
            subscribe.onError(new NetException("response failed:\n" + result));
            return false;
        }
    }

    /**
     * Differs from handleResult in two ways: an Integer request yields the envelope's err code,
     * and a String request with no valid dat yields the whole raw result instead of "".
     */
    private static <T> boolean handleJsonResult(ObservableEmitter<T> subscribe, String result, String action, String query, final Class<T> clazz) {
        Gson gson = new Gson();
        Response response = gson.fromJson(result, Response.class);
        if (response.isValid()) {
            if (Integer.class.equals(clazz)) {
                subscribe.onNext((T) Integer.valueOf(response.getErr()));
            } else if (!String.class.equals(clazz)) {
                // not a String result deserialize object
                subscribe.onNext(gson.fromJson(response.getDat(), clazz));
            } else {
                // a String result
                if (ValidUtils.isValid(response.getDat()))
                    subscribe.onNext((T) response.getDat().toString());
                else
                    subscribe.onNext((T) result);
            }
            return true;
        } else {
            NetException exception = null;

            // An error is emitted only when the action is in notSaveAction or query fails
            // ValidUtils; otherwise nothing is emitted and the stream simply completes with the
            // inner one.
            if (notSaveAction.contains(action) || !ValidUtils.isValid(query)) {

                String errorMsg = response.getI18n();
                // Falls back to a generic Chinese message when the server sends no i18n text.
                errorMsg = ValidUtils.isValid(errorMsg) ? errorMsg : "出现错误";

                exception = new NetException("response failed:\n" + result, response.getErr(), errorMsg);
                subscribe.onError(exception);
            }

            if (exception != null)
                exception.printStackTrace();
            return false;
        }
    }

    /**
     * 不存缓存的 action
     */
    private static Set<String> notSaveAction = new HashSet<>();
}
