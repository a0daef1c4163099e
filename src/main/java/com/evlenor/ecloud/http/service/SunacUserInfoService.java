/*
 * Retrofit interface with a single call that POSTs a prepared body and maps the reply to the
 * user-info model.
 */
package com.evlenor.ecloud.http.service;

import com.evlenor.ecloud.model.SunacUserInfoModel;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 用户信息接口（SUNAC_USERINFO 主机）
 */
public interface SunacUserInfoService {

    /**
     * "./" resolves against the base URL, so the request goes to the base path itself, with JSON
     * content-type and accept headers.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("./")
    Call<SunacUserInfoModel> requestUserInfo(@Body RequestBody ciphertext);
}
