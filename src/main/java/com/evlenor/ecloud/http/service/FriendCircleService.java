/*
 * Retrofit declarations for the friend-circle feature: querying posts, publishing, deleting,
 * likes, comments and polling for updates. No path has a leading slash, so Retrofit resolves each
 * one against the base URL of the instance the service is created from. Every call sends its
 * RequestBody as a JSON POST and returns an unexecuted Call. Five of the write calls (delete, zan,
 * zan_cancel, delpinglun and pub) decode into the same CirclePublishRespModel, so a single result
 * handler can check any of them.
 */
package com.evlenor.ecloud.http.service;

import com.evlenor.ecloud.model.CirclePublishRespModel;
import com.evlenor.ecloud.model.CircleRequestModel;
import com.evlenor.ecloud.model.CircleUpdateResponseModel;
import com.evlenor.ecloud.model.CommentPublishRespModel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Both list queries, query and query_user, decode into CircleRequestModel and can share one
 * parser. pinglun alone returns CommentPublishRespModel. query_upd returns
 * CircleUpdateResponseModel, which is separate from the list model.
 */
public interface FriendCircleService {
	/**
	 * 朋友圈列表
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("query")
	Call<CircleRequestModel> queryFriendCircle(@Body RequestBody ciphertext);

	/**
	 * 个人动态
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("query_user")
	Call<CircleRequestModel> queryMineCircle(@Body RequestBody ciphertext);
	
	/**
	 * 删除 我发布的圈子
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("delete")
	Call<CirclePublishRespModel> deleteFriendCircle(@Body RequestBody ciphertext);
	/**
	 * 点赞
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("zan")
	Call<CirclePublishRespModel> praiseFriendCircle(@Body RequestBody ciphertext);
	/**
	 * 取消点赞
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("zan_cancel")
	Call<CirclePublishRespModel> praiseCancelFriendCircle(@Body RequestBody ciphertext);	
	/**
	 * 评论
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("pinglun")
	Call<CommentPublishRespModel> commentFriendCircle(@Body RequestBody ciphertext);
	/**
	 * 删除评论
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("delpinglun")
	Call<CirclePublishRespModel> deleteCommentFriendCircle(@Body RequestBody ciphertext);	
	/**
	 * 发布朋友圈
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("pub")
	Call<CirclePublishRespModel> publishFriendCircle(@Body RequestBody ciphertext);	
	/**
	 * 获取点赞和评论的更新
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("query_upd")
	Call<CircleUpdateResponseModel> queryFriendCirclePraiseAndComment(@Body RequestBody ciphertext);

}
