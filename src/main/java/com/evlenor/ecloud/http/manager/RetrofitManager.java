/*
 * Builds and caches one manager per HostType, each bound to the base URL that Api.getHost returns
 * for that type. The wrapper methods turn request models or JSON strings into request bodies and
 * return unexecuted Retrofit Calls. getInstance is the entry point; the constructor creates only
 * the service interface for its own type, so a wrapper works only on an instance obtained with the
 * matching type. All instances share one OkHttpClient, built lazily by the first constructor, with
 * a 100 MB disk cache and interceptors that rewrite Cache-Control according to connectivity and
 * buffer each response body.
 */
package com.evlenor.ecloud.http.manager;

import android.util.SparseArray;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.communication.NetworkUtil;
import com.evlenor.ecloud.function.redpacket.model.RedPackTokeRequestModel;
import com.evlenor.ecloud.function.redpacket.model.RedTokenModel;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeCheckRequstModel;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeCheckRes;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeInfoRequestModel;
import com.evlenor.ecloud.function.scangroup.bean.QrCodeInfoResModel;
import com.evlenor.ecloud.http.Api;
import com.evlenor.ecloud.http.HostType;
import com.evlenor.ecloud.http.HostType.HostTypeChecker;
import com.evlenor.ecloud.http.service.CloudFileMiddleService;
import com.evlenor.ecloud.http.service.FriendCircleService;
import com.evlenor.ecloud.http.service.MeetingService;
import com.evlenor.ecloud.http.service.RestService;
import com.evlenor.ecloud.http.service.SunacUserInfoService;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatLimitedListReqBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatLimitedResultBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatPowerChangeReqBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatResultResBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatSendVerifyReqBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatSendVerifyResultReqBean;
import com.evlenor.ecloud.model.AdDetailsModel;
import com.evlenor.ecloud.model.AdvRequestModel;
import com.evlenor.ecloud.model.AppDetailListModel;
import com.evlenor.ecloud.model.AppRequestModel;
import com.evlenor.ecloud.model.CircleCommentModel;
import com.evlenor.ecloud.model.CircleContentModel;
import com.evlenor.ecloud.model.CirclePraiseModel;
import com.evlenor.ecloud.model.CirclePublishRespModel;
import com.evlenor.ecloud.model.CircleRequestModel;
import com.evlenor.ecloud.model.CircleUpdateRequestModel;
import com.evlenor.ecloud.model.CircleUpdateResponseModel;
import com.evlenor.ecloud.model.CloudClientParamModel;
import com.evlenor.ecloud.model.CloudFileResp;
import com.evlenor.ecloud.model.CommentPublishRespModel;
import com.evlenor.ecloud.model.ConfeResp;
import com.evlenor.ecloud.model.CookieTokeModel;
import com.evlenor.ecloud.model.DBCountModel;
import com.evlenor.ecloud.model.DBRequestModel;
import com.evlenor.ecloud.model.DaiBanModel;
import com.evlenor.ecloud.model.FriendCircleQueryModel;
import com.evlenor.ecloud.model.GroupDownloadModel;
import com.evlenor.ecloud.model.GroupDownloadResModel;
import com.evlenor.ecloud.model.GroupUploadModel;
import com.evlenor.ecloud.model.GroupUploadResModel;
import com.evlenor.ecloud.model.LevelScopeRequestModel;
import com.evlenor.ecloud.model.LoginResModel;
import com.evlenor.ecloud.model.MailModel;
import com.evlenor.ecloud.model.MailRequestModel;
import com.evlenor.ecloud.model.NewRequestModel;
import com.evlenor.ecloud.model.NewsModel;
import com.evlenor.ecloud.model.NoticeModel;
import com.evlenor.ecloud.model.OperateAdRequestModel;
import com.evlenor.ecloud.model.OperateDetailModel;
import com.evlenor.ecloud.model.PublicModel;
import com.evlenor.ecloud.model.ResultBean;
import com.evlenor.ecloud.model.RetrofitResModel;
import com.evlenor.ecloud.model.ScanLoginMode;
import com.evlenor.ecloud.model.SunacUserInfoModel;
import com.evlenor.ecloud.model.TokenRequestModel;
import com.evlenor.ecloud.model.WXBaseResult;
import com.evlenor.ecloud.model.WXFileUploadProgressModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    /**
     * A max-age of 0 marks every response stored while online as stale at once, so a request made
     * with a connection goes to the network instead of being answered from the cache.
     */
    private static final long CACHE_AGE_SEC = 0;
    /**
     * 60*60*24*2 = 172800 seconds, or two days: while offline, a cached response up to this far
     * past its expiry may still be returned.
     */
    private static final long CACHE_STALE_SEC = 60 * 60 * 24 * 2;

    /**
     * Shared by every instance and built once in getOkHttpClient. It is volatile so the
     * double-checked null test there sees a fully built client.
     */
    private static volatile OkHttpClient sOkHttpClient;

    /**
     * Only the field that matches the constructor's type is set; the rest stay null. For example,
     * queryFriendCircle on the HOME_REST instance throws a NullPointerException.
     */
    private FriendCircleService mFriendCircleService;
    private RestService mRestService;
    private MeetingService mMeetingService;
    private CloudFileMiddleService mCloudFileMiddleService;
    //获取用户信息
    private SunacUserInfoService mSunacService;

    /**
     * Maps each HostType id to its single instance. Entries are never removed, so every manager
     * and its services live for the life of the process.
     */
    private static SparseArray<RetrofitManager> sInstanceManager = new SparseArray<>(HostType.TYPE_COUNT);


    private RetrofitManager() {
    }

    /**
     * Instance field initialisers run before this body, so the two interceptors declared further
     * down already exist when getOkHttpClient is called here.
     */
    private RetrofitManager(@HostTypeChecker int type) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.getHost(type))
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // HOME_REST and SCAN_LOGIN both create a RestService, but against REST_HOST and SCAN_LOGIN
        // respectively. The same wrapper method therefore reaches a different server depending on
        // the instance it is called on.
        switch (type) {
            case HostType.HOME_REST:
            case HostType.SCAN_LOGIN:
                mRestService = retrofit.create(RestService.class);
                break;
            case HostType.FRIEND_CIRCLE_QUERY:
                mFriendCircleService = retrofit.create(FriendCircleService.class);
                break;
            case HostType.CLOUD_FILE_MIDDLE:
                mCloudFileMiddleService = retrofit.create(CloudFileMiddleService.class);
                break;
            case HostType.MEETING_MIDDLE:
                mMeetingService = retrofit.create(MeetingService.class);
                break;
            case HostType.SUNAC_USERINFO:
                mSunacService = retrofit.create(SunacUserInfoService.class);
                break;
            // Any other type leaves every service null.
            default:
        }
    }

    /**
     * Lazily creates and caches the manager for a type; for example, two calls with
     * HostType.HOME_REST return the same object. The method is static synchronized, so it already
     * holds the RetrofitManager.class monitor, and the inner block re-enters that same lock. Every
     * get and put on the SparseArray, which is not thread-safe, happens under it.
     */
    public static synchronized RetrofitManager getInstance(@HostTypeChecker int type) {
        RetrofitManager instance = sInstanceManager.get(type);
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                instance = sInstanceManager.get(type);
                if (instance == null) {
                    instance = new RetrofitManager(type);
                    sInstanceManager.put(type, instance);
                }
            }
        }
        return instance;
    }

    /**
     * 设置缓存 拦截器  返回数据
     */
    private Interceptor mRewriteCacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            if (!NetworkUtil.isNetworkAvailable().equals(NetworkUtil.NONE)) {
                request = request.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, max-age=" + CACHE_AGE_SEC)
                        .build();
                // This interceptor is registered twice. As a network interceptor, this rewrite
                // replaces the server's own Cache-Control before OkHttp stores the response. As an
                // application interceptor, it sets the request header before the cache lookup.
                Response response = chain.proceed(request);
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, max-age=" + CACHE_AGE_SEC)
                        .build();
            } else {
                request = request.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + CACHE_STALE_SEC)
                        .build();
                // In this branch the network-interceptor pass does not happen, because an
                // only-if-cached request never reaches the network.
                Response response = chain.proceed(request);
                return response.newBuilder()
                        .removeHeader("Pragma")
                        .removeHeader("Cache-Control")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + CACHE_STALE_SEC)
                        .build();
            }
        }
    };

    /**
     * Writes no log: it adds a desktop-browser User-Agent and reads the whole response body into
     * memory, then returns the response.
     */
    private Interceptor mLoggingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            builder.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.102 Safari/537.36");
            request = builder.build();
            Response response = chain.proceed(request);
            ResponseBody responseBody = response.body();
            responseBody.contentLength();
            BufferedSource source = responseBody.source();
            // Requesting Long.MAX_VALUE bytes pulls the entire body into the source's buffer. The
            // bytes stay there, so Retrofit's converter still reads the full body afterwards, but
            // a large response is held in memory all at once.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            source.buffer();
            Charset UTF8 = Charset.forName("UTF-8");
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    // charset(UTF8) returns the declared charset, or UTF-8 when none is declared,
                    // and throws for a name the platform does not support. Both outcomes return
                    // the same response.
                    contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    return response;
                }
            }
            return response;
        }
    };

    /**
     * Double-checked lazy creation: the first constructor to reach this point builds the client
     * with that instance's interceptor fields, and later instances reuse the same client.
     */
    private OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            synchronized (RetrofitManager.class) {
                if (sOkHttpClient == null) {
                    // 指定缓存路径,缓存大小100Mb
                    Cache cache = new Cache(new File(ECloudApp.i().getCacheDir(), "HttpCache"),
                            1024 * 1024 * 100);
                    // 1024*1024*100 = 104857600 bytes of disk cache, kept in a HttpCache folder
                    // under the directory getCacheDir returns. Application interceptors run in the
                    // order added, so the cache rewrite comes before the body buffering. The
                    // connect timeout is 30 seconds, and failed connections are retried.
                    sOkHttpClient = new OkHttpClient.Builder()
                            .cache(cache)
                            .addNetworkInterceptor(mRewriteCacheControlInterceptor)
                            .addInterceptor(mRewriteCacheControlInterceptor)
                            .addInterceptor(mLoggingInterceptor)
                            .retryOnConnectionFailure(true)
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sOkHttpClient;
    }

    /**
     * Returns null until some getInstance call has constructed a manager, since only the
     * constructor triggers client creation.
     */
    public static OkHttpClient getClient() {
        return sOkHttpClient;
    }


    //--------------------查询接口------------------------------------------------------------------------------------------------------------------------------------------
    public Call<CircleRequestModel> queryFriendCircle(FriendCircleQueryModel model) {
        // The friend-circle wrappers need the FRIEND_CIRCLE_QUERY instance. Each converts its
        // model with NetworkUtil.model2Body and returns a Call that has not run; the caller must
        // execute or enqueue it.
        return mFriendCircleService.queryFriendCircle(NetworkUtil.model2Body(model));
    }

    public Call<CirclePublishRespModel> publishFriendCircle(CircleContentModel modle) {
        return mFriendCircleService.publishFriendCircle(NetworkUtil.model2Body(modle));
    }

    public Call<CirclePublishRespModel> praiseFriendCircle(CirclePraiseModel modle) {
        return mFriendCircleService.praiseFriendCircle(NetworkUtil.model2Body(modle));
    }

    public Call<CommentPublishRespModel> commentFriendCircle(CircleCommentModel model) {
        return mFriendCircleService.commentFriendCircle(NetworkUtil.model2Body(model));
    }

    public Call<CircleUpdateResponseModel> updateFriendCircle(CircleUpdateRequestModel model) {
        // Goes to the service's queryFriendCirclePraiseAndComment, not to a method named after
        // update.
        return mFriendCircleService.queryFriendCirclePraiseAndComment(NetworkUtil.model2Body(model));
    }

    //取消赞
    public Call<CirclePublishRespModel> cancelPraiseFriendCircle(CirclePraiseModel modle) {
        return mFriendCircleService.praiseCancelFriendCircle(NetworkUtil.model2Body(modle));
    }

    //删除消息
    public Call<CirclePublishRespModel> deleteFriendCircle(CircleContentModel model) {
        return mFriendCircleService.deleteFriendCircle(NetworkUtil.model2Body(model));
    }


    /**
     * 请求新闻列表
     */
    public Call<RetrofitResModel<List<NewsModel>>> requestNewsList(NewRequestModel model) {
        // The RestService wrappers from here on need an instance of type HOME_REST or SCAN_LOGIN,
        // and that choice decides which server the relative path is sent to.
        return mRestService.requestNewList(NetworkUtil.model2Body(model));
    }

    /**
     * 请求待办列表
     */
    public Call<RetrofitResModel<List<DaiBanModel>>> requestDBList(DBRequestModel model) {
        return mRestService.requestDBList(NetworkUtil.model2Body(model));
    }

    /**
     * 请求token
     */
    public Call<RetrofitResModel<List<CookieTokeModel>>> requestToken(TokenRequestModel model) {
        return mRestService.requestCookieTokenList(NetworkUtil.model2Body(model));
    }

    /**
     * 请求待办条数
     */
    public Call<RetrofitResModel<List<DBCountModel>>> requestDBConut(DBRequestModel model) {
        return mRestService.requestDBCount(NetworkUtil.model2Body(model));
    }

    /**
     * 请求邮件列表
     */
    public Call<RetrofitResModel<List<MailModel>>> requestMailList(MailRequestModel model) {
        return mRestService.requestMailList(NetworkUtil.model2Body(model));
    }

    /**
     * 請求通知列表
     */
    public Call<RetrofitResModel<List<NoticeModel>>> requestNoticeList(NewRequestModel model) {
        return mRestService.requestNoticeList(NetworkUtil.model2Body(model));
    }

    /**
     * 请求红包token
     */
    public Call<RetrofitResModel<RedTokenModel>> requestRedPacketToken(RedPackTokeRequestModel model) {
        return mRestService.requestRedPacketToken(NetworkUtil.model2Body(model));
    }

    /*******************获取云文档相关数据**********************/
    //取消上传
    public Call<ConfeResp> CancelFileUploadApi(String msgjson) {
        // The cloud-file wrappers need the CLOUD_FILE_MIDDLE instance and take a ready JSON
        // string, which is sent as is rather than through model2Body. The charset in the media
        // type makes OkHttp encode it as UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), msgjson);
        return mCloudFileMiddleService.cancenFileUplaod(requestBody);
    }

    //获取文件上传进度
    public Call<WXFileUploadProgressModel> requestFileUploadProgress(String msgjson) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), msgjson);
        return mCloudFileMiddleService.fileUploadProgress(requestBody);
    }

    public Call<ConfeResp> requestUploadCloudFIle(String msgjson) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), msgjson);
        return mCloudFileMiddleService.uploadCloudFIle(requestBody);
    }

    //获取云文档id
    public Call<CloudFileResp> requestCloudFIleInfo(String msgjson) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), msgjson);
        return mCloudFileMiddleService.getCloudFIleInfo(requestBody);
    }

    //获取文档客户端配置
    public Call<CloudClientParamModel> requestCloudClientParam(String msgjson) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), msgjson);
        return mCloudFileMiddleService.getCloudClientParam(requestBody);
    }

    //获取文档基本信息
    public Call<WXBaseResult<WXBaseResult.InitFiles>> requestInitFiles(String msgjson) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), msgjson);
        return mCloudFileMiddleService.getinitFiles(requestBody);
    }


    /**
     * 精选应用接口--广告列表
     */
    public Call<RetrofitResModel<List<AdDetailsModel>>> requestAdList(AdvRequestModel model) {
        return mRestService.getAdList(NetworkUtil.model2Body(model));
    }

    /**
     * 精选应用接口--应用详情列表
     */
    public Call<RetrofitResModel<AppDetailListModel>> requestAppList(AppRequestModel model) {
        return mRestService.getAppList(NetworkUtil.model2Body(model));
    }

    /**
     * 新闻头条接口--后台等级权限（可查看/不可查看）
     */
    public Call<RetrofitResModel<List<Integer>>> requestLevelScope(LevelScopeRequestModel model) {
        return mRestService.getLevelScope(NetworkUtil.model2Body(model));
    }

    /**
     * 精选应用接口--运营推广轮播图
     */
    public Call<RetrofitResModel<OperateDetailModel>> requestOperateAd(OperateAdRequestModel model) {
        return mRestService.getOperateAd(NetworkUtil.model2Body(model));
    }

    /**
     * 扫一扫登录
     */
    public Call<LoginResModel> loginSubmit(ScanLoginMode model) {
        // Also a RestService call, so it works on either a HOME_REST or a SCAN_LOGIN instance; the
        // base URL of that instance picks the server.
        return mRestService.loginSubmit(NetworkUtil.model2Body(model));
    }


    /**
     * 获取邮件数量
     */
    public Call<RetrofitResModel<Integer>> requestMailCount(MailRequestModel model) {
        return mRestService.getMailCount(NetworkUtil.model2Body(model));
    }

    /**
     * 请求邮件详情内容
     */
    public Call<RetrofitResModel<List<MailModel>>> requestMailContent(MailRequestModel model) {
        return mRestService.getMailContent(NetworkUtil.model2Body(model));
    }

    /**
     * 请求公众号列表
     */
    public Call<RetrofitResModel<ResultBean>> requestPublicDetailList(PublicModel model) {
        return mRestService.getPublicDetailList(NetworkUtil.model2Body(model));
    }

    /**
     * 请求群组数据
     */
    public Call<GroupDownloadResModel> requestGroupInfo(GroupDownloadModel model) {
        return mRestService.requestGroupInfo(NetworkUtil.model2Body(model));
    }

    /**
     * 上传群 数据
     */
    public Call<GroupUploadResModel> uploadGroupInfo(GroupUploadModel model) {
        return mRestService.uploadGroupInfo(NetworkUtil.model2Body(model));
    }

    /**
     * 请求用户信息
     */
    public Call<SunacUserInfoModel> sunacUserInfo() {
        // Needs the SUNAC_USERINFO instance, whose base URL is Api.SUNAC_GET_USERINFO, and takes
        // no model from the caller.
        return mSunacService.requestUserInfo(NetworkUtil.model2Body(""));
    }

    /**
     * OA扫码，查询二维码信息
     *
     * @param model 扫码串
     * @return 二维码信息
     */
    public Call<RetrofitResModel<QrCodeInfoResModel>> requestQrCodeInfo(QrCodeInfoRequestModel model) {
        return mRestService.requestQrCodeInfo(NetworkUtil.model2Body(model));
    }

    /**
     * OA扫码，扫码登录
     *
     * @param model 扫码串
     * @return 扫码登录返回结果
     */
    public Call<RetrofitResModel<QrCodeCheckRes>> requestQrCodeCheck(QrCodeCheckRequstModel model) {
        return mRestService.requestQrCodeCheck(NetworkUtil.model2Body(model));
    }

    /**
     * 发送发言核查
     *
     * @param model 参数封装
     * @return 结果
     */
    public Call<RetrofitResModel<ChatResultResBean>> requestSendVerify(ChatSendVerifyReqBean model) {
        // The chat-control wrappers here return ChatResultResBean, except requestLimitedList. Like
        // the others, they only build the Call.
        return mRestService.requestSendVerify(NetworkUtil.model2Body(model));
    }

    /**
     * 发送发言核查结果
     *
     * @param model 参数封装
     * @return 结果
     */
    public Call<RetrofitResModel<ChatResultResBean>> requestSendVerifyResult(ChatSendVerifyResultReqBean model) {
        return mRestService.requestSendVerifyResult(NetworkUtil.model2Body(model));
    }


    /**
     * 设置成员权限
     *
     * @param model 参数封装
     * @return 结果
     */
    public Call<RetrofitResModel<ChatResultResBean>> requestPowerChange(ChatPowerChangeReqBean model) {
        return mRestService.requestPowerChange(NetworkUtil.model2Body(model));
    }

    /**
     * 获取禁言列表
     *
     * @param model 参数封装
     * @return 结果
     */
    public Call<RetrofitResModel<ChatLimitedResultBean>> requestLimitedList(ChatLimitedListReqBean model) {
        // Returns ChatLimitedResultBean inside RetrofitResModel. As with every wrapper, a null
        // mRestService on an instance of the wrong type fails here when the wrapper is called, not
        // later when the request runs.
        return mRestService.requestLimitedList(NetworkUtil.model2Body(model));
    }

}
