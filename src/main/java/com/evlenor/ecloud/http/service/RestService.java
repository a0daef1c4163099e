/*
 * Retrofit declarations for the app's general REST endpoints. They cover login, user level, apps
 * and ads, single sign-on tokens, to-do and mail items, news, notices, chat mute control, red
 * packet signing, QR scanning, subscription account details and group sync. Every method POSTs its
 * RequestBody as JSON to a relative path and returns a Call that the caller must execute or
 * enqueue. Most replies arrive wrapped in RetrofitResModel, with the payload type as its
 * parameter. Login and the two group sync calls decode into their own models instead.
 */
package com.evlenor.ecloud.http.service;

import com.evlenor.ecloud.function.redpacket.model.RedTokenModel;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeCheckRes;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeInfoResModel;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatLimitedResultBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatResultResBean;
import com.evlenor.ecloud.model.AdDetailsModel;
import com.evlenor.ecloud.model.AppDetailListModel;
import com.evlenor.ecloud.model.CookieTokeModel;
import com.evlenor.ecloud.model.DBCountModel;
import com.evlenor.ecloud.model.DaiBanModel;
import com.evlenor.ecloud.model.GroupDownloadResModel;
import com.evlenor.ecloud.model.GroupUploadResModel;
import com.evlenor.ecloud.model.LoginResModel;
import com.evlenor.ecloud.model.MailModel;
import com.evlenor.ecloud.model.NewsModel;
import com.evlenor.ecloud.model.NoticeModel;
import com.evlenor.ecloud.model.OperateDetailModel;
import com.evlenor.ecloud.model.ResultBean;
import com.evlenor.ecloud.model.RetrofitResModel;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface RestService {
	/**
	 * 运营广告
	 * 
	 * @param ciphertext
	 * @return
	 */
	@Headers({ "Content-Type: application/json", "Accept: application/json" })
	@POST("operate/ad")
	Call<RetrofitResModel<OperateDetailModel>> getOperateAd(@Body RequestBody ciphertext);

	/**
	 * 验证码登陆提交
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("code/login/submit")
	Call<LoginResModel> loginSubmit(@Body RequestBody ciphertext);

	/**
	 * 获取用户所在用户组的id列表
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("user/level")
	Call<RetrofitResModel<List<Integer>>> getLevelScope(@Body RequestBody ciphertext);

	/**
	 * 获取获取应用列表
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("app/list")
	Call<RetrofitResModel<AppDetailListModel>> getAppList(@Body RequestBody ciphertext);

	/**
	 * 获取广告列表
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("ad/list")
	Call<RetrofitResModel<List<AdDetailsModel>>> getAdList(@Body RequestBody ciphertext);

	/**
	 * 批量获取群聊信息
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("group/downsyncgroup")
	Call<GroupDownloadResModel> requestGroupInfo(@Body RequestBody ciphertext);

	/**
	 * 单点登入相关Token列表
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("sso/getToken")
	Call<RetrofitResModel<List<CookieTokeModel>>> requestCookieTokenList(@Body RequestBody ciphertext);

	/**
	 * 获取代办列表
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("todo/page")
	Call<RetrofitResModel<List<DaiBanModel>>> requestDBList(@Body RequestBody ciphertext);

	/**
	 * 代办数据量
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("todo/count")
	Call<RetrofitResModel<List<DBCountModel>>> requestDBCount(@Body RequestBody ciphertext);

	/**
	 * 邮箱数据量
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("mail/unread/count")
	Call<RetrofitResModel<Integer>> getMailCount(@Body RequestBody ciphertext);

	/**
	 * 邮箱列表
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("mail/page")
	Call<RetrofitResModel<List<MailModel>>> requestMailList(@Body RequestBody ciphertext);

	/**
	 * 邮箱未读内容列表
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("mail/unread/page")
	Call<RetrofitResModel<List<MailModel>>> getMailContent(@Body RequestBody ciphertext);

	/**
	 * 新闻列表
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("news/page")
    Call<RetrofitResModel<List<NewsModel>>> requestNewList(@Body RequestBody ciphertext);

	/**
	 * 公告列表
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("smissive/page")
    Call<RetrofitResModel<List<NoticeModel>>> requestNoticeList(@Body RequestBody ciphertext);

	/**
	 * 聊天禁言权限变更
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("message/powerChanged")
	Call<RetrofitResModel<ChatResultResBean>> requestPowerChange(@Body RequestBody ciphertext);

	/**
	 * 红包token
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("redPacket/sign")
	Call<RetrofitResModel<RedTokenModel>> requestRedPacketToken(@Body RequestBody ciphertext);

	/**
	 * 扫码获取信息
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("qr/push")
	Call<RetrofitResModel<QrCodeInfoResModel>> requestQrCodeInfo(@Body RequestBody ciphertext);

	/**
	 * 检查扫码url
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("qr/check")
	Call<RetrofitResModel<QrCodeCheckRes>> requestQrCodeCheck(@Body RequestBody ciphertext);

	/**
	 * 单人（群组）禁言
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("message/sendVerify")
	Call<RetrofitResModel<ChatResultResBean>> requestSendVerify(@Body RequestBody ciphertext);

	/**
	 * 单人（群组）禁言结果返回
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("message/sendVerifyResult")
	Call<RetrofitResModel<ChatResultResBean>> requestSendVerifyResult(@Body RequestBody ciphertext);

	/**
	 * 禁言列表
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("message/limitedList")
	Call<RetrofitResModel<ChatLimitedResultBean>> requestLimitedList(@Body RequestBody ciphertext);


	/**
	 * 公众号详情
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("sub/account/get")
	Call<RetrofitResModel<ResultBean>> getPublicDetailList(@Body RequestBody ciphertext);

	/**
	 * 批量上传群聊信息
	 *
	 * @param ciphertext
	 * @return
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST("group/upsyncgroup")
	Call<GroupUploadResModel> uploadGroupInfo(@Body RequestBody ciphertext);
}
