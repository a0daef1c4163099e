/*
 * Lazily created singleton that requests information about a QR code for a given type and target
 * id from the HOME_REST Retrofit service. It signs the request the same way as the status check,
 * but takes the user id only from the login info. Success is judged only by a non-null result; the
 * envelope's status is never read.
 */
package com.evlenor.ecloud.http.request;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeInfoRequestModel;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeInfoResModel;
import com.evlenor.ecloud.http.HostType;
import com.evlenor.ecloud.http.manager.RetrofitManager;
import com.evlenor.ecloud.model.RetrofitResModel;
import com.evlenor.ecloud.utils.Encript;
import com.evlenor.ecloud.utils.LogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrCodeInfoRequest {
    private static final String TAG = QrCodeInfoRequest.class.getSimpleName();
    private ECloudApp app = ECloudApp.i();
    private static QrCodeInfoRequest instance = null;

    private QrCodeInfoRequest(){
    }
    /**
     * Double-checked locking creates the singleton on first use and shares it afterwards.
     */
    public static QrCodeInfoRequest getInstance(){
        if (instance == null) {
            synchronized (QrCodeInfoRequest.class) {
                if (instance == null) {
                    instance = new QrCodeInfoRequest();
                }
            }
        }
        return instance;
    }

    public interface QrcodeInfoResponseListener{
        void onResponseSuccess(QrCodeInfoResModel model);
        void onErrorResponse(String errorMsg);
    }

    public void getQrCodeInfo(int type, String chatid,
                              final QrcodeInfoResponseListener listener){

        // Login info must be non-null here, or the call fails before any request is built.
        long userid=app.getLoginInfo().getUserid();
        long t = System.currentTimeMillis() / 1000;
        // The signature is the lowercase MD5 of user id, seconds and a fixed salt, matching the
        // scheme used by QrCodeCheckRequest.
        String mdkey = String.valueOf(userid) + String.valueOf(t) + "YOUR_MDKEY_SALT";
        mdkey = Encript.md5(mdkey).toLowerCase();
        int terminal=1;

        QrCodeInfoRequestModel model = new QrCodeInfoRequestModel();
        model.setType(type);
        // The chat id is sent as the request's target id.
        model.setTargetId(chatid);
        model.setTerminal(terminal);
        model.setUserid(userid);
        model.setT(t);
        model.setMdkey(mdkey);

        Call<RetrofitResModel<QrCodeInfoResModel>> call=RetrofitManager.getInstance(HostType.HOME_REST)
                .requestQrCodeInfo(model);
        call.enqueue(new Callback<RetrofitResModel<QrCodeInfoResModel>>() {
            @Override
            public void onResponse(Call<RetrofitResModel<QrCodeInfoResModel>> call, Response<RetrofitResModel<QrCodeInfoResModel>> response) {
                RetrofitResModel<QrCodeInfoResModel> resp=response.body();
                // Retrofit gives a null body for unsuccessful HTTP codes as well as empty replies.
                if(resp==null){
                    LogHelper.test(TAG+"resp is null");
                    if(listener!=null){
                        listener.onErrorResponse("resp is null");
                    }
                    return;
                }
                // With no listener, a valid response is silently dropped.
                if(listener!=null){
                    if(resp.getResult()==null){
                        listener.onErrorResponse("result is null");
                    }else{
                        listener.onResponseSuccess(resp.getResult());
                    }
                }
            }

            @Override
            public void onFailure(Call<RetrofitResModel<QrCodeInfoResModel>> call, Throwable t) {
                if(listener!=null){
                    listener.onErrorResponse(t.getMessage());
                }

            }
        });
    }
}
