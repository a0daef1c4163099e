/*
 * Exchanges a share link for a sign-on URL. getShareUrlToken URL-encodes the link into the Api
 * format string and sends a GET with a token header on a shared client with 10-second timeouts. It
 * then reads code, data and msg from the JSON reply. OnShareUrlTokenRequestListener is an adapter
 * whose default methods forward onSuccess and onFail to its own pair of callbacks, folding code
 * and message into one Exception.
 */
package com.evlenor.ecloud.http.request;

import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 分享链接换取带单点登录凭据的地址（getQRSSOUrl），应答 {"code":200,"msg":"","data":"地址"}
 */
public class ShareUrlTokenRequest {

    /**
     * One client shared by all calls, so its connection pool is reused, unlike the per-call client
     * in SetContactGroupRequest.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public interface ShareListener {
        void onSuccess(String url);

        void onFail(int code, String msg);
    }

    public interface OnShareUrlTokenRequestListener extends ShareListener {
        void onShareUrlTokeSuccess(String url);

        void onShareUrlTokenFailure(Exception error);

        default void onSuccess(String url) {
            onShareUrlTokeSuccess(url);
        }

        default void onFail(int code, String msg) {
            // For example, onFail(500, "busy") reaches onShareUrlTokenFailure as an Exception
            // whose message is "500: busy".
            onShareUrlTokenFailure(new Exception(code + ": " + msg));
        }
    }

    /**
     * listener must not be null, since every path calls it without a check. Network results arrive
     * on an OkHttp background thread.
     */
    public static void getShareUrlToken(String url, final ShareListener listener) {
        String requestUrl;
        try {
            // The encoded link fills the format string's placeholder; for example, a space becomes
            // "+". UTF-8 is always present on Java, yet the catch still reports -1 with the
            // message.
            requestUrl = String.format(Api.SUNAC_GET_SHARE_URL_TOKEN, URLEncoder.encode(url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            listener.onFail(-1, e.getMessage());
            return;
        }
        Request request = new Request.Builder()
                .addHeader("token", "API_TOKEN_PLACEHOLDER")
                .url(requestUrl).get().build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.test("ShareUrlTokenRequest---onFailure:" + e.getMessage());
                DBLog.writeLoseMesage("ShareUrlTokenRequest---获取分享链接失败:" + e.getMessage());
                listener.onFail(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body becomes an empty string, which JSONObject rejects, so that case
                // lands in the catch below.
                String body = response.body() == null ? "" : response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    // When the reply has no code field the HTTP status is used instead, so an HTTP
                    // 200 reply without code but with data still succeeds.
                    int code = json.optInt("code", response.code());
                    String data = json.optString("data");
                    // Success needs both code 200 and a non-empty data. Code 200 with an empty
                    // data goes to onFail with the msg field.
                    if (code == 200 && data.length() > 0) {
                        listener.onSuccess(data);
                    } else {
                        listener.onFail(code, json.optString("msg"));
                    }
                } catch (Exception e) {
                    // Catches parse errors and also anything thrown by listener.onSuccess, which
                    // would then be followed by onFail. Either way it reports the HTTP status with
                    // the raw body as message.
                    listener.onFail(response.code(), body);
                }
            }
        });
    }
}
