/*
 * Adds members to an existing group chat through CommunicationService and reports the result to
 * one callback on the handler's thread. init binds the service. addGroupMember stores the group
 * id, the users and the callback, and sends the edit request if the service is connected;
 * otherwise onServiceConnected sends it. Replies of either kind from the service go through
 * notifyResult, which matches them against mGroupId. onDestroy unregisters, unbinds and drops
 * pending posts.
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
import com.evlenor.ecloud.link.method.Callback2;
import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IGroupChatCallback;

/**
 * Class which handles the process of adding group members chat.
 */
public class GroupEditController
{
    private ICommunicationService iCommunicationService;

    /**
     * Bound to the Looper of the constructing thread; notifyResult posts results here from binder
     * threads.
     */
    private Handler mHandler = new Handler();
    
    /**
     * 待添加的讨论组成员列表
     */
    private int[] mUserList;

    /**
     * Group whose member edit is pending; replies for other groups count as unknown results.
     */
    private String mGroupId;
    
    private Callback2<Integer, String> mGroupCallback;
    
    private Context mContext;
    
    /**
     * 初始化
     * 
     * @param context
     *            上下文
     */
    public void init(Context context)
    {
        mContext = context;
        // 绑定服务
        Intent intent = new Intent(mContext, CommunicationService.class);
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * 添加讨论组成员
     * 
     * @param groupid
     * @param users
     */
    public void addGroupMember(String groupid, int[] users, Callback2<Integer, String> callback)
    {
        // The request is stored before sending, so a call made before the service connects is sent
        // from onServiceConnected.
        mGroupCallback = callback;
        mGroupId = groupid;
        mUserList = users;
        if (null != iCommunicationService)
        {
            try
            {
                // Sends the current user's id, the group id, the fixed value 0 and the users to
                // add.
                iCommunicationService.editChatGroupMember(ECloudApp.getInstance().getLoginInfo().getUserid(), groupid, 0, mUserList);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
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
        mHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                // A reply for mGroupId gives a toast when it fails and the context is an Activity,
                // and is then delivered once. Only the callback is cleared; mUserList stays set,
                // so each later connection sends the stored edit again.
                if (groupid.equals(mGroupId))
                {
                    if (result != 0 && mContext instanceof Activity)
                    {
                        Toast.makeText(mContext, Result.ResultMessage.get(result), Toast.LENGTH_SHORT).show();
                    }
                    if (mGroupCallback != null)
                        mGroupCallback.callback(result, groupid);
                    
                    mGroupCallback = null;
                }
                else
                {
                    // Replies for other groups reach a still-registered caller as RESULT_UNKNOWN,
                    // without clearing it.
                    if (mGroupCallback != null)
                        mGroupCallback.callback(Result.RESULT_UNKNOWN, groupid);
                }
            }
        });
    }
     
    /**
     * 服务回调函数.
     * 该服务在消息传输服务端收到讨论组创建通知时回调，通知前端接收到讨论组创建结果
     */
    private IGroupChatCallback.Stub mCallback = new IGroupChatCallback.Stub()
    {
        // Creation and member-edit replies are treated alike; notifyResult filters them by group
        // id.
        public void onGroupCreated(int result, String groupid) throws RemoteException
        {
            notifyResult(result, groupid);
        }

        public void onGroupMemberEdit(int result, String groupid) throws RemoteException
        {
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
                iCommunicationService.unregisterGroupChat(mCallback);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        public void onServiceConnected(ComponentName name, IBinder service)
        {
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
            
            
            // Sends the stored request on every connection while a user list is stored.
            if (null != mUserList)
            {
                try
                {
                    iCommunicationService.editChatGroupMember(ECloudApp.getInstance().getLoginInfo().getUserid(), mGroupId, 0, mUserList);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    public void onDestroy()
    {
        // The service may never have connected, in which case there is nothing to unregister.
        if (null != iCommunicationService)
        {
            try
            {
                iCommunicationService.unregisterGroupChat(mCallback);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        try
        {
            mContext.unbindService(mServiceConnection);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Removes queued result runnables, so the callback cannot run after the controller is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }


}
