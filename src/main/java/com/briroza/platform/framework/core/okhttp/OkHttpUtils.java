/*
 * Holds one process-wide OkHttpClient with 10-second connect, read and write timeouts, and a
 * Handler on the main looper that RequestCall and FileCallBack use to post callbacks. Static
 * factories start a GET, form POST or string POST builder. The WithToken variants add a "token"
 * header read from BaseApplication.Token when the builder is created, and addHeader leaves it out
 * when that token is null.
 */
package com.briroza.platform.framework.core.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.framework.core.okhttp.builder.GetBuilder;
import com.briroza.platform.framework.core.okhttp.builder.PostFormBuilder;
import com.briroza.platform.framework.core.okhttp.builder.PostStringBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttp请求入口；*WithToken的请求在header中带上登录token
 */
public class OkHttpUtils {
    public static final long DEFAULT_MILLISECONDS = 10_000L;
    /**
     * volatile makes double-checked locking work, so other threads never see a partly built
     * instance.
     */
    private static volatile OkHttpUtils mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .build();
        // Uses the main looper so that posted callbacks can touch views.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /**
     * The token is read once here; if it changes later, this builder still sends the old value.
     */
    public static GetBuilder getWithToken() {
        return new GetBuilder().addHeader("token", BaseApplication.Token);
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostFormBuilder postWithToken() {
        return new PostFormBuilder().addHeader("token", BaseApplication.Token);
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static PostStringBuilder postStringWithToken() {
        return new PostStringBuilder().addHeader("token", BaseApplication.Token);
    }
}
