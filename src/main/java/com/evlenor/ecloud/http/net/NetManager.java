/*
 * Singleton that wraps a pluggable INetProxy and turns each Request into an RxJava Observable. One
 * of the init methods must run first to set the proxy, or enqueue throws IllegalArgumentException.
 * On subscription, the proxy's success callback emits one item and completes. Its failure callback
 * logs the request as JSON and signals the error. Subscription runs on the io scheduler.
 */
package com.evlenor.ecloud.http.net;

import android.content.Context;

import com.evlenor.ecloud.http.net.proxy.INetProxy;
import com.evlenor.ecloud.http.net.proxy.OkHttpLocalProxy;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

/**
 * 负责网络请求的管理，作为代理访问
 */
public class NetManager {

    private NetManager(){}

    /**
     * The Context is not used here; this overload always installs an OkHttpLocalProxy.
     */
    public void init(Context context) {
        mNetProxy = new OkHttpLocalProxy();
    }

    public void init(Context context, INetProxy proxy){
        mNetProxy = proxy;
    }

    /**
     * The init check runs when enqueue is called, not at subscription. The proxy call is deferred
     * until subscribe, so each subscriber starts a fresh request through the proxy.
     */
    public static <T> Observable<T> enqueue(final Request request, final Class<T> clazz){
        if (inst.mNetProxy == null) {
            LogHelper.test("have not init yet");
            DBLog.writeErrorMesage("NetManager---have not init yet");
            throw new IllegalArgumentException("NetManager----have not init yet");

        }

        return Observable
                .create(new ObservableOnSubscribe<T>() {
                    @Override
                    public void subscribe(final ObservableEmitter<T> subscribe) throws Exception {
                        inst.mNetProxy.enqueue(request, t -> {
                            subscribe.onNext(t);
                            subscribe.onComplete();
                        }, e -> {
                            LogHelper.test("request error:\n" + e.getMessage()+"\n" + new Gson().toJson(request));
                            subscribe.onError(e);
                        }, clazz);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The single instance comes from the nested Holder class, whose static initializer the JVM
     * runs once.
     */
    public static final NetManager  inst            = Holder.holder;
    private             INetProxy   mNetProxy;

    private static final class Holder{
        private static final NetManager holder      = new NetManager();
    }
}
