/*
 * Lazily created singleton that asks the HOME_REST Retrofit service for a QR code's status. Each
 * call builds a signed model with id, terminal 1, user id, Unix seconds and mdkey. It enqueues the
 * request and reports the result's status as a decimal string through the listener passed to that
 * call. A missing body, a non-zero envelope status or a null result reports onError with a short
 * text instead.
 */
package com.evlenor.ecloud.http.request;

import android.content.SharedPreferences;
import android.util.Log;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeCheckRequstModel;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeCheckRes;
import com.evlenor.ecloud.http.HostType;
import com.evlenor.ecloud.http.manager.RetrofitManager;
import com.evlenor.ecloud.model.RetrofitResModel;
import com.evlenor.ecloud.utils.Encript;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrCodeCheckRequest {
    private final String TAG = "OaTokenRequest";
    private static QrCodeCheckRequest instance = null;
    private QrCodeCheckListener listener;
    private ECloudApp app = ECloudApp.i();
    private SharedPreferences mPrefs;

    private QrCodeCheckRequest() {
        listener = null;
    }

    /**
     * Double-checked locking creates the singleton on first use and shares it afterwards.
     */
    public static QrCodeCheckRequest getInstance(){
        if (instance == null) {
            synchronized (QrCodeCheckRequest.class) {
                if (instance == null) {
                    instance = new QrCodeCheckRequest();
                }
            }
        }
        return instance;
    }

    /**
     * onSuccess receives the server's status integer converted to its decimal string, for example
     * 2 becomes "2".
     */
    public interface QrCodeCheckListener {
        void onSuccess(String status);

        void onError(String errorMsg);
    }

    /**
     * 二维码状态检查
     */
    public void qrCodeCheck(String qrId, final QrCodeCheckListener listener) {
        // The field is replaced on every call, but the callbacks below capture the method
        // parameter, which shadows it.
        this.listener = listener;
        mPrefs = app.getSharedPreferences(app.getResources().getString(R.string.packagename), 0);

        long t = System.currentTimeMillis() / 1000;
        // The login-info default is evaluated before the lookup, so getLoginInfo() must be
        // non-null even when the "userid" preference exists.
        int userId = mPrefs.getInt("userid", app.getLoginInfo().getUserid());

        // The signature is the lowercase MD5 of user id, seconds and a fixed salt. For example,
        // user 7 at t 100 hashes "7100" plus the salt.
        String mdkey = String.valueOf(userId) + String.valueOf(t) + "YOUR_MDKEY_SALT";
        mdkey = Encript.md5(mdkey).toLowerCase();

        String id = qrId;
        int terminal = 1;

        QrCodeCheckRequstModel model = new QrCodeCheckRequstModel();
        model.setId(id);
        model.setTerminal(terminal);
        model.setUserid((long) userId);
        model.setT(t);
        model.setMdkey(mdkey);

        Call<RetrofitResModel<QrCodeCheckRes>> call = RetrofitManager.getInstance(HostType.HOME_REST)
                .requestQrCodeCheck(model);
        call.enqueue(new Callback<RetrofitResModel<QrCodeCheckRes>>() {
            @Override
            public void onResponse(Call<RetrofitResModel<QrCodeCheckRes>> call, Response<RetrofitResModel<QrCodeCheckRes>> response) {
                // Retrofit returns a null body for unsuccessful HTTP codes as well as empty
                // replies.
                RetrofitResModel<QrCodeCheckRes> resp = response.body();
                if (resp == null) {
                    Log.e(TAG, "resp is null");
                    if (listener != null) {
                        listener.onError("resp is null");
                    }
                    return;
                }

                // The status is boxed, so it is null-checked before the comparison unboxes it.
                if (resp.getStatus() != null && resp.getStatus() == 0 && resp.getResult() != null) {
                    int status=resp.getResult().getStatus();
                    if (listener != null) {
                        listener.onSuccess(String.valueOf(status));
                    }
                    return;
                }

                if (listener != null) {
                    listener.onError("resp is error");
                }
            }

            @Override
            public void onFailure(Call<RetrofitResModel<QrCodeCheckRes>> call, Throwable t) {
                if (listener != null) {
                    listener.onError(t.getMessage());
                }
            }
        });
    }
}
