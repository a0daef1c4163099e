/*
 * Creates a group chat through CommunicationService and reports the outcome to one caller callback
 * on the handler's thread. init binds the service. createGroup records the request (a new chatid
 * from ConstantModel, the member list and the callback) and, when already connected, registers
 * mCallback and asks the service to create the group. When not connected, onServiceConnected sends
 * the stored request later. The service answers through mCallback: on success the new conversation
 * is reported through ReportConversationSetting, and every answer passes through notifyResult,
 * which matches it against the pending chatid.
 */
package com.evlenor.ecloud.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.evlenor.ecloud.ECloudApp;
import com.evlenor.ecloud.communication.Result;
import com.evlenor.ecloud.im.rcsync.ReportConversationSetting;
import com.evlenor.ecloud.link.LinkManager;
import com.evlenor.ecloud.link.method.Callback;
import com.evlenor.ecloud.link.method.Callback2;
import com.evlenor.ecloud.link.model.UserInfo;
import com.evlenor.ecloud.model.ChatModel;
import com.evlenor.ecloud.model.ConstantModel;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IGroupChatCallback;
import com.evlenor.ecloud.store.ChatDAO;
import com.evlenor.ecloud.utils.CollectionUtil;
import com.evlenor.ecloud.utils.DBLog;
import com.evlenor.ecloud.utils.LogHelper;
import com.evlenor.ecloud.utils.ValidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which handles the process of creating a group chat.
 */
public class CreateChatController
{
    private ICommunicationService iCommunicationService;
          /**
           * Id of the group whose creation is pending; notifyResult compares every reply with it.
           */
          private String chatid;
/**
 * Bound to the Looper of the thread that constructs the controller. notifyResult posts here, so
 * the caller's callback and the toast run on that thread.
 */
private Handler mHandler = new Handler();
    /**
     * 创建讨论组成员列表
     */
    private ArrayList<Integer> mUserList;

    /**
     * 用户id
     */
    private int mUserId;
    
    /**
     * Cleared after a reply for chatid is delivered, so the caller hears about that group only
     * once.
     */
    private Callback2<Integer, String> mResultCallback;
    
    private Context mContext;

    /**
     * 初始化
     * 
     * @param context
     *            上下文
     */
    public void init(Context context)
    {
        // Binding is asynchronous. A createGroup call made before onServiceConnected only stores
        // the request.
        mContext = context;
        // 绑定服务
        Intent intent = new Intent(mContext, CommunicationService.class);
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * 创建群聊
     * 
     * @param userid
     * @param users
     */
     public void createGroup(int userid, ArrayList<Integer> users, Callback2<Integer, String> callback)
    {
        // Generates the group id and stores the request, then sends it at once when the service is
        // connected. Otherwise nothing is sent until onServiceConnected.
        LogHelper.test("----createGroup----userid=" + userid);
        DBLog.writeLoseMesage("----createGroup----userid=" + userid);
        mResultCallback = callback;
        chatid = ConstantModel.getGroupId(userid).trim();
        mUserId = userid;
        // Kept until a reply for chatid clears it. While it is set, every new connection sends the
        // creation request again.
        mUserList = users;
        if (null != iCommunicationService)
        {

            try
            {
                //接收消息回调
                iCommunicationService.registerGroupChat(mCallback);
            }
            catch (RemoteException e1)
            {
                e1.printStackTrace();
            }
            
            try
            {
                DBLog.writeLoseMesage("createChatGroup,chatid="+chatid);
                iCommunicationService.createChatGroup(chatid,buildGroupTitle(userid, users), CollectionUtil.toArray(users));
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                // A failed remote call is reported as RESULT_UNKNOWN for this chatid, so the
                // caller is told and the pending request is cleared as if the service had replied.
                notifyResult(Result.RESULT_UNKNOWN, chatid);
            }
        }
    }
     
     private String buildGroupTitle(int id,List<Integer> users)
     {
         // The title is the logged-in user's name followed by other members' names,
         // comma-separated. Members equal to id, and those with no UserInfo, are skipped. The
         // length check runs before each name is added, so the title can pass 10 characters.
         // Example: login "Li", users 5 (=id), 7 "Wang", 8 "Zhao", 9 "Sun": "Li," has length 3,
         // "Li,Wang," has length 8, "Li,Wang,Zhao," has length 13, then the loop stops at 9.
         StringBuffer sb = new StringBuffer();
         sb.append(ECloudApp.getInstance().getLoginInfo().getUsername());
         sb.append(",");

         for (Integer user : users)
         {
             if (user == id)
             {
                 continue;
             }
             else if (sb.length() >= 10)
                 break;

             UserInfo userInfo = LinkManager.getUserProxy().getUserInfo(mContext, user);
             if (userInfo == null)
             {
                 continue;
             }
             else
             {
                 sb.append(userInfo.getUserName());
                 sb.append(",");
             }
         }
         // Drops the trailing comma. With no other members the result is just the user's name.
         sb.setLength(sb.length() - 1);
         return sb.toString();
     }
    
    /**
     * 通知回调函数处理结果
     * 
     * @param result
     *            处理结果
     * @param groupid
     *            讨论组Id
     */
    
     private void notifyResult(final int result, final String groupid)
     {
         LogHelper.test("notifyResult---result="+result+",groupid="+groupid);
         DBLog.writeLoseMesage("notifyResult---result="+result+",groupid="+groupid);
         // Replies arrive on binder threads, so the result is posted to mHandler before touching
         // the UI or the callback.
         mHandler.post(new Runnable()
         {

             @Override
             public void run()
             {
                 // A reply for the pending chatid is passed on as is. A failure produces a toast
                 // only when the context is an Activity. Both the callback and the user list are
                 // then cleared, so later replies are not delivered and reconnects do not send the
                 // request again.
                 if (groupid.equals(chatid))
                 {
                     if (result != 0 && mContext instanceof Activity)
                     {
                         Toast.makeText(mContext, Result.ResultMessage.get(result), Toast.LENGTH_SHORT).show();
                     }
                     if (mResultCallback != null)
                     {
                    LogHelper.test(" mResultCallback.callback(result, groupid");
                        mResultCallback.callback(result, groupid);
                     }else{
                       LogHelper.test("mResultCallback == null");
                       DBLog.writeLoseMesage("mResultCallback == null--1");
                     }
                     
                     mResultCallback = null;
                     mUserList = null;
                 }
                 else
                 {
                     // A reply for any other group is reported to a still-registered caller as
                     // RESULT_UNKNOWN, and nothing is cleared, so the real reply for chatid can
                     // still arrive.
                     if (mResultCallback != null){
              
                     LogHelper.test("mResultCallback.callback(Result.RESULT_UNKNOWN, groupid)");
                     DBLog.writeLoseMesage("mResultCallback.callback(Result.RESULT_UNKNOWN, groupid)");
                     mResultCallback.callback(Result.RESULT_UNKNOWN, groupid);
                     }else{
                         LogHelper.test("mResultCallback == null");
                         DBLog.writeLoseMesage("mResultCallback == null--2");
                     }
                    
                 }
             }
         });
     }
    
    /**
     * 上报新增的会话
     */
    public void reportAddConversation(String chatId,int charType,String chatName)
    {
        // Tells the sync layer that a conversation was added, using the chat's id, type and name.
        // The reply is only logged.
        ReportConversationSetting.reportConversationOperate(chatId, charType, chatName,0,0, 11, 0, new Callback<String>()
        {
            
            @Override
            public void callback(String result)
            {
                LogHelper.test("reportConversationReq---,errCode=" + result);
                DBLog.writeLoseMesage("reportConversationReq---,errCode=" + result);
            }
        });
    }

    /**
     * 服务回调函数.
     * 该服务在消息传输服务端收到讨论组创建通知时回调，通知前端接收到讨论组创建结果
     */
    private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub()
    {
        // Runs on a binder thread. On success it reads the stored chat for this group and the
        // current user, and reports the conversation only when that record is valid. Every result,
        // success or failure, then goes to notifyResult.
        public void onGroupCreated(int result, String groupid) throws RemoteException
        {
             DBLog.writeLoseMesage("onGroupCreated--result=" + result + ",groupid=" + groupid);
            if (result == 0)
            {
                ChatModel chatModel = ChatDAO.getInstance().getChat(groupid,
                        ECloudApp.getInstance().getLoginInfo().getUserid());
                if (ValidUtils.isValid(chatModel))
                {
                    DBLog.writeLoseMesage("onGroupCreated-reportAddConversation-result=" + result + ",groupid=" + groupid+",chatModel.getSubject()="+chatModel.getSubject());
                    reportAddConversation(groupid, chatModel.getChattype(), chatModel.getSubject());
                }
            }
            notifyResult(result, groupid);
        }

        public void onGroupMemberEdit(int result, String groupid) throws RemoteException
        {
             // Member edits share the same path, so an edit reply for another group reaches the
             // caller as RESULT_UNKNOWN.
             DBLog.writeLoseMesage("onGroupCreated--result=" + result + ",groupid=" + groupid);
            notifyResult(result, groupid);
        }
    };

    /**
     * 服务连接对象，服务启动后获取服务返回的对象.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        public void onServiceDisconnected(ComponentName name)
        {
            try
            {
                LogHelper.test("iCommunicationService.unregisterGroupChat(mCallback)");
                iCommunicationService.unregisterGroupChat(mCallback);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service)
        {
             LogHelper.test("CreateChatController----onServiceConnected");
             DBLog.writeLoseMesage("CreateChatController----onServiceConnected");
            // Converts the binder into the AIDL interface used by createGroup and onDestroy.
            iCommunicationService = ICommunicationService.Stub.asInterface(service);

            // 接收消息回调
            try
            {
                iCommunicationService.registerGroupChat(mCallback);

            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            
            // mUserList is cleared once the pending chatid gets its result, so only an unanswered
            // creation request is sent again on a later connection.
            if (null != mUserList)
            {
                try
                {
                   DBLog.writeLoseMesage("CreateChatController----onServiceConnected===chatid="+chatid+",mUserId="+mUserId);
                    // The title is built again from the stored user list, so names reflect the
                    // user lookup at this moment.
                    iCommunicationService.createChatGroup(chatid,buildGroupTitle(mUserId, mUserList),
                            CollectionUtil.toArray(mUserList));
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * 反注册服务
     */
    public void onDestroy()
    {
        // The broad catch also covers a service that never connected and left
        // iCommunicationService null.
        try
        {
            iCommunicationService.unregisterGroupChat(mCallback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Drops any notifyResult runnables still queued, so the caller's callback cannot run after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        mResultCallback = null;
        try{
        // Unbinding is wrapped because Android throws IllegalArgumentException when the connection
        // is not currently bound.
        mContext.unbindService(mServiceConnection);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
