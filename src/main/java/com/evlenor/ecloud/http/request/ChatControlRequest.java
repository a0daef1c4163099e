/*
 * Sends the chat-permission calls to the home REST service through Retrofit: asking for chat
 * verification, answering such a request, fetching the restricted-contact lists and changing a
 * permission. Each public method reloads the shared preferences and signs the request with the
 * current user id, a seconds timestamp and an MD5 key. It then enqueues the call and reports back
 * through the ChatControlListener passed in. An accepted answer also opens a single chat and sends
 * a hint message. Fetching the limited list stores its two lists on IMManager for other code to
 * read. One lazily created instance is shared.
 */
package com.evlenor.ecloud.http.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.http.HostType;
import com.evlenor.ecloud.http.manager.RetrofitManager;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatLimitedListReqBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatLimitedResultBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatPowerChangeReqBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatResultResBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatSendVerifyReqBean;
import com.evlenor.ecloud.im.activity.chatcontrol.bean.ChatSendVerifyResultReqBean;
import com.evlenor.ecloud.manager.IMManager;
import com.evlenor.ecloud.model.RetrofitResModel;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.Encript;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatControlRequest {
    /**
     * Log tag used by the null-body paths of sendVerify, sendVerifyResult and powerChange.
     */
    private final String TAG = "OaTokenRequest";
    /**
     * Created on the first getInstance call and never reset.
     */
    private static ChatControlRequest instance = null;

    private ECloudApp app ;
    /**
     * Overwritten by every public method. The response callbacks read the method's own listener
     * parameter, which shadows this field, so overlapping calls still report to their own
     * listeners.
     */
    private ChatControlListener listener;
    /**
     * Reloaded at the start of every request method from the preferences file named by the
     * packagename string resource.
     */
    private SharedPreferences mPrefs;

    /**
     * Private so instances come only from getInstance; ECloudApp.i() must already be available
     * when the instance is first built.
     */
    private ChatControlRequest() {
        app = ECloudApp.i();
        listener = null;
    }

    public static ChatControlRequest getInstance() {
        // Checked again under the class lock, so two threads racing on the first call do not both
        // build an instance.
        if (instance == null) {
            synchronized (ChatControlRequest.class) {
                if (instance == null)
                    instance = new ChatControlRequest();
            }
        }
        return instance;
    }
    /**
     * onSuccess receives the server status as text, which is always "0" in this class. onError
     * receives a fixed message or the failure's message, which may be null.
     */
    public interface ChatControlListener
    {
        void onSuccess(String data);

        void onError(String msg);
    }
    /**
     * Sends a verification request naming destuserid and applicantUserid with a remark. Exactly
     * one listener callback fires per call when the listener is not null.
     */
    public void sendVerify(int destuserid,int applicantUserid,String remark,ChatControlListener listener)
    {
        this.listener = listener;

        mPrefs = app.getSharedPreferences(app.getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);
        long timestamp = System.currentTimeMillis() / 1000;
        // Prefers the id stored under "userid" in preferences, with the login info id only as the
        // default. That default is evaluated on every call, so getLoginInfo() must not return
        // null.
        int currentuserid = mPrefs.getInt("userid", app.getLoginInfo().getUserid());
        // The key is the lowercase MD5 of the user id, the timestamp and a fixed suffix joined as
        // text; for user 42 at t = 1000 the digest input begins with "421000". The same t goes
        // into the model, so both come from this one reading.
        String md5Key = Encript.md5(String.valueOf(currentuserid)
                + String.valueOf(timestamp)+"MD5_SALT_PLACEHOLDER").toLowerCase();

        // Terminal code 1 is sent by every request method in this file.
        int terminal =1;
        ChatSendVerifyReqBean model = new ChatSendVerifyReqBean();
        model.setTerminal(terminal);
        model.setUserid(currentuserid);//当前用户id
        model.setT(timestamp);
        model.setMdkey(md5Key);
        model.setDestuserid(destuserid);//目标用户id
        model.setApplicantUserid(applicantUserid);//申请人 id
        model.setRemark(remark);

        // Runs asynchronously; on Android, Retrofit delivers onResponse and onFailure on the main
        // thread.
        Call<RetrofitResModel<ChatResultResBean>> call = RetrofitManager.getInstance(HostType.HOME_REST)
                .requestSendVerify(model);
        call.enqueue(new Callback<RetrofitResModel<ChatResultResBean>>() {
            @Override
            public void onResponse(Call<RetrofitResModel<ChatResultResBean>> call, Response<RetrofitResModel<ChatResultResBean>> response) {
                // body() is null for a non-2xx HTTP status, which is reported as "resp is null".
                RetrofitResModel<ChatResultResBean>  resp = response.body();
                if (resp ==null)
                {
                    LogHelper.test(TAG, "resp is null");
                    if (listener != null)
                    {
                        listener.onError("resp is null");
                    }
                    return;
                }
                // Status is boxed, so the null check comes first. Only 0 counts as success; any
                // other status, or a null one, falls through to the error below.
                if (resp.getStatus() != null && resp.getStatus() == 0)
                {
                    if (listener != null)
                    {
                        listener.onSuccess(String.valueOf(resp.getStatus()));
                        return;
                    }

                }
                // Also reached when the status is 0 but the listener is null, in which case
                // nothing is reported.
                if (listener != null)
                {
                    listener.onError("resp is error");
                }
            }

            @Override
            public void onFailure(Call<RetrofitResModel<ChatResultResBean>> call, Throwable t) {
                // Transport failures and body conversion errors arrive here instead of in
                // onResponse.
                LogHelper.test("onFailure---t.getMessage()"+t.getMessage());
                if (listener != null)
                {
                    listener.onError(t.getMessage());
                }
            }
        });
    }

    /**
     * Answers a verification request with result. Success is reported to the listener before the
     * local follow-up for an accepted answer runs.
     */
    public void sendVerifyResult(int destuserid,int applicantUserid,String remark,int result,ChatControlListener listener)
    {
        this.listener = listener;
        mPrefs = app.getSharedPreferences(app.getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);
        long timestamp = System.currentTimeMillis() / 1000;
        int currentuserid = mPrefs.getInt("userid", app.getLoginInfo().getUserid());
        String md5Key = Encript.md5(String.valueOf(currentuserid)
                + String.valueOf(timestamp)+"MD5_SALT_PLACEHOLDER").toLowerCase();

        int terminal =1;
        ChatSendVerifyResultReqBean model = new ChatSendVerifyResultReqBean();
        model.setTerminal(terminal);
        model.setUserid(currentuserid);//当前用户id
        model.setT(timestamp);
        model.setMdkey(md5Key);
        model.setDestuserid(destuserid);//目标用户id
        model.setApplicantUserid(applicantUserid);//申请人 id
        model.setRemark(remark);
        model.setResult(result);

        Call<RetrofitResModel<ChatResultResBean>> call = RetrofitManager.getInstance(HostType.HOME_REST)
                .requestSendVerifyResult(model);
        call.enqueue(new Callback<RetrofitResModel<ChatResultResBean>>() {
            @Override
            public void onResponse(Call<RetrofitResModel<ChatResultResBean>> call, Response<RetrofitResModel<ChatResultResBean>> response) {
                RetrofitResModel<ChatResultResBean>  resp = response.body();
                if (resp ==null)
                {
                    LogHelper.test(TAG, "resp is null");
                    if (listener != null)
                    {
                        listener.onError("resp is null");
                    }
                    return;
                }
                if (resp.getStatus() != null && resp.getStatus() == 0)
                {
                    if (listener != null)
                    {
                        listener.onSuccess(String.valueOf(resp.getStatus()));

                        // Follow-up for an accepted answer (result 1). Only when the logged-in
                        // user is destuserid does it create a single chat with applicantUserid and
                        // send the start_chat_hint text with applicantUserid and destuserid. This
                        // block sits inside the listener check, so a null listener skips it.
                        if (ValidUtils.isValid(result) )
                        {
                            if( result ==1)
                            {
                                LogHelper.test("sendVerifyResult---处理结果,通过验证,resp.getMessage()="+ resp.getMessage());
                                DBLog.writeLoseMesage("sendVerifyResult---处理结果,通过验证,resp.getMessage()="+ resp.getMessage());
                                if (ValidUtils.isValid(destuserid))
                                {
                                    // Compares against the login info, not the preference id used
                                    // to sign the request.
                                    if (ECloudApp.i().getLoginInfo().getUserid() == destuserid)
                                    {
                                        ChatDAO.getInstance().createSingleChat(ECloudApp.i().getLoginInfo().getUserid(), applicantUserid);
                                        IMManager.getInstance().sendTextMessage(ECloudApp.i().getResources()
                                                .getString(R.string.start_chat_hint),String.valueOf(applicantUserid),0,destuserid);
                                    }


                                }

                            }

                        }
                        return;
                    }

                }
                if (listener != null)
                {
                    listener.onError("resp is error");
                }
            }

            @Override
            public void onFailure(Call<RetrofitResModel<ChatResultResBean>> call, Throwable t) {
                LogHelper.test("onFailure---t.getMessage()"+t.getMessage());
                if (listener != null)
                {
                    listener.onError(t.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the restricted-contact lists for the current user. Here the success and error paths
     * call the listener without a null check, so a listener is required.
     */
    public void getLimitedList(ChatControlListener listener)
    {
        this.listener = listener;
        mPrefs = app.getSharedPreferences(app.getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);
        // Milliseconds are kept for the log lines; t is the same reading in seconds.
        long timelong = System.currentTimeMillis();
        long timestamp = timelong / 1000;
        int currentuserid = mPrefs.getInt("userid", app.getLoginInfo().getUserid());
        String md5Key = Encript.md5(String.valueOf(currentuserid)
                + String.valueOf(timestamp)+"MD5_SALT_PLACEHOLDER").toLowerCase();

        int terminal =1;
        ChatLimitedListReqBean model = new ChatLimitedListReqBean();
        model.setTerminal(terminal);
        model.setUserid(currentuserid);//当前用户id
        model.setT(timestamp);
        model.setMdkey(md5Key);
        LogHelper.test("限制发起会话人员列表---getLimitedList--currentTime="+timelong);
        DBLog.writeLoseMesage("限制发起会话人员列表---getLimitedList--currentTime="+timelong);
        Call<RetrofitResModel<ChatLimitedResultBean>> call = RetrofitManager.getInstance(HostType.HOME_REST)
                .requestLimitedList(model);
        call.enqueue(new Callback<RetrofitResModel<ChatLimitedResultBean>>() {
            @Override
            public void onResponse(Call<RetrofitResModel<ChatLimitedResultBean>> call, Response<RetrofitResModel<ChatLimitedResultBean>> response) {
                RetrofitResModel<ChatLimitedResultBean>  resp = response.body();
                if (resp ==null)
                {
                    LogHelper.test("限制发起会话人员列表--"+ "resp is null");
                    if (listener != null)
                    {
                        listener.onError("resp is null");
                    }
                    return;
                }
                // Success needs a status that ValidUtils.isValid accepts and that equals 0;
                // anything else is reported as an error.
                if (ValidUtils.isValid(resp.getStatus()) &&  resp.getStatus()== 0)
                {
                    LogHelper.test("getLimitedList---resp.getStatus()="+ resp.getStatus());
                    // The listener hears of success before the lists are stored, so reading
                    // IMManager inside onSuccess still sees the previous lists.
                    listener.onSuccess(String.valueOf(resp.getStatus()));
                    ChatLimitedResultBean chatLimitedResultBean = resp.getResult();
                    // A missing result leaves the existing IMManager lists untouched.
                    if (ValidUtils.isValid(chatLimitedResultBean))
                    {
                        // Shared state: these IMManager fields are replaced wholesale, not merged.
                        IMManager.getInstance().unavailableList  = chatLimitedResultBean.getUnavailableList();
                        IMManager.getInstance().needValidList = chatLimitedResultBean.getNeedValidList();
                    }

                }
                else {
                    listener.onError("resp is null or code !=0 ");
                }


            }

            @Override
            public void onFailure(Call<RetrofitResModel<ChatLimitedResultBean>> call, Throwable t) {
                LogHelper.test("限制发起会话人员列表----onFailure---t.getMessage()"+t.getMessage());
                long timeforTest = System.currentTimeMillis();
                if (listener != null)
                {
                    listener.onError(t.getMessage());
                }
            }
        });
    }

    /**
     * Sends a hasPower change for destuserid and applicantUserid; the response is handled exactly
     * as in sendVerify.
     */
    public void powerChange(int destuserid,int applicantUserid,int hasPower,ChatControlListener listener)
    {
        this.listener = listener;
        mPrefs = app.getSharedPreferences(app.getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);
        long timestamp = System.currentTimeMillis() / 1000;
        int currentuserid = mPrefs.getInt("userid", app.getLoginInfo().getUserid());
        String md5Key = Encript.md5(String.valueOf(currentuserid)
                + String.valueOf(timestamp)+"MD5_SALT_PLACEHOLDER").toLowerCase();

        int terminal =1;
        ChatPowerChangeReqBean model = new ChatPowerChangeReqBean();
        model.setTerminal(terminal);
        model.setUserid(currentuserid);//当前用户id
        model.setT(timestamp);
        model.setMdkey(md5Key);
        model.setDestuserid(destuserid);//目标用户id
        model.setHasPower(hasPower);
        model.setApplicantUserid(applicantUserid);//申请人 id

        Call<RetrofitResModel<ChatResultResBean>> call = RetrofitManager.getInstance(HostType.HOME_REST)
                .requestPowerChange(model);
        call.enqueue(new Callback<RetrofitResModel<ChatResultResBean>>() {
            @Override
            public void onResponse(Call<RetrofitResModel<ChatResultResBean>> call, Response<RetrofitResModel<ChatResultResBean>> response) {
                RetrofitResModel<ChatResultResBean>  resp = response.body();
                if (resp ==null)
                {
                    LogHelper.test(TAG, "resp is null");
                    if (listener != null)
                    {
                        listener.onError("resp is null");
                    }
                    return;
                }
                if (resp.getStatus() != null && resp.getStatus() == 0)
                {
                    if (listener != null)
                    {
                        listener.onSuccess(String.valueOf(resp.getStatus()));
                        return;
                    }

                }
                if (listener != null)
                {
                    listener.onError("resp is error");
                }

            }

            @Override
            public void onFailure(Call<RetrofitResModel<ChatResultResBean>> call, Throwable t) {
                LogHelper.test("onFailure---t.getMessage()"+t.getMessage());
                if (listener != null)
                {
                    listener.onError(t.getMessage());
                }
            }
        });
    }


}
