/*
 * Retrofit declaration of one JSON POST to getUidList, resolved against the base URL, whose reply
 * wraps a String array in RetrofitResModel.
 */
package com.evlenor.ecloud.http.service;

import com.evlenor.ecloud.model.RetrofitResModel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface MeetingService {
	/**
	 * 获取uid列表
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("getUidList")
	Call<RetrofitResModel<String[]>> getBeeUid(@Body RequestBody ciphertext);
}
