/*
 * Submits a scan-to-login model through the Retrofit service for the SCAN_LOGIN host and maps the
 * asynchronous reply to one of two listener calls. getInstance lazily creates one shared instance
 * under a class lock with a double check. login enqueues the call and returns at once; onSuccess
 * fires only when the reply body's status is 0, and every other outcome goes to onError.
 */
package com.evlenor.ecloud.http.request;

import com.evlenor.ecloud.http.HostType;
import com.evlenor.ecloud.http.manager.RetrofitManager;
import com.evlenor.ecloud.model.LoginResModel;
import com.evlenor.ecloud.model.ScanLoginMode;
import com.evlenor.ecloud.utils.LogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 扫码登录：把 ScanLoginMode 提交到 code/login/submit
 */
public class ScanLoginRequest {
    private static final String TAG = ScanLoginRequest.class.getSimpleName();
    private static ScanLoginRequest instance = null;

    private ScanLoginRequest() {
    }

    public static ScanLoginRequest getInstance() {
        if (instance == null) {
            synchronized (ScanLoginRequest.class) {
                if (instance == null) {
                    instance = new ScanLoginRequest();
                }
            }
        }
        return instance;
    }

    public interface ScanLoginRequestListener {
        void onSuccess();

        void onError(String error);
    }

    /**
     * listener may be null, in which case the outcome is dropped. On Android, Retrofit delivers
     * enqueue callbacks on the main thread.
     */
    public void login(ScanLoginMode model, final ScanLoginRequestListener listener) {
        Call<LoginResModel> call = RetrofitManager.getInstance(HostType.SCAN_LOGIN).loginSubmit(model);
        call.enqueue(new Callback<LoginResModel>() {
            @Override
            public void onResponse(Call<LoginResModel> call, Response<LoginResModel> response) {
                // Retrofit leaves body() null for non-2xx replies as well as empty ones. Both
                // cases report the fixed text "resp is null".
                LoginResModel resp = response.body();
                if (resp == null) {
                    LogHelper.test(TAG + "resp is null");
                    if (listener != null) {
                        listener.onError("resp is null");
                    }
                    return;
                }
                // getStatus is boxed, so the null check avoids an unboxing exception. A missing or
                // non-zero status falls through to onError with the server message, which may
                // itself be null.
                if (resp.getStatus() != null && resp.getStatus() == 0) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onError(resp.getMessage());
                }
            }

            @Override
            public void onFailure(Call<LoginResModel> call, Throwable t) {
                // Covers network and conversion failures; the throwable's message can be null.
                if (listener != null) {
                    listener.onError(t.getMessage());
                }
            }
        });
    }
}
