/*
 * Retrofit declarations for the cloud file endpoints under cloud/file, plus cloud/getClientParam.
 * Each method sends its RequestBody as a JSON POST to a path with no leading slash, which Retrofit
 * resolves against the base URL of the instance that builds the service. Each returns an
 * unexecuted Call that the caller must run with execute or enqueue.
 */
package com.evlenor.ecloud.http.service;

import com.evlenor.ecloud.model.CloudClientParamModel;
import com.evlenor.ecloud.model.CloudFileResp;
import com.evlenor.ecloud.model.ConfeResp;
import com.evlenor.ecloud.model.WXBaseResult;
import com.evlenor.ecloud.model.WXFileUploadProgressModel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CloudFileMiddleService {

	/**
	 * The generic WXBaseResult takes its own nested InitFiles type as the payload.
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("cloud/file/getInitFiles")
	Call<WXBaseResult<WXBaseResult.InitFiles>> getinitFiles(@Body RequestBody ciphertext);

	/**
	 * Block upload and upload abort both decode into ConfeResp, so one handler can read either
	 * outcome.
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("cloud/file/uploadByBlock")
	Call<ConfeResp> uploadCloudFIle(@Body RequestBody ciphertext);

	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("cloud/file/uploadAbort")
	Call<ConfeResp> cancenFileUplaod(@Body RequestBody ciphertext);

	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("cloud/file/getUploadProgress")
	Call<WXFileUploadProgressModel> fileUploadProgress(@Body RequestBody ciphertext);

	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("cloud/getClientParam")
	Call<CloudClientParamModel> getCloudClientParam(@Body RequestBody ciphertext);
	
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("cloud/file/getFileInfo")
	Call<CloudFileResp> getCloudFIleInfo(@Body RequestBody ciphertext);
	
}
