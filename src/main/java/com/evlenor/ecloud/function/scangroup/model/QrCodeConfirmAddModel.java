/*
 * Carries out QR-code group joins by binding to CommunicationService and calling its AIDL
 * interface. Each method creates a new ServiceConnection, makes one remote call once the service
 * is connected, and then unbinds that connection. Both methods return before the call happens and
 * hand no result back to the caller. A RemoteException is printed and otherwise ignored.
 */
package com.evlenor.ecloud.function.scangroup.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.utils.LogHelper;

/**
 * 二维码加入讨论组Model
 */
public class QrCodeConfirmAddModel implements IQrCodeConfirmAddModel {

    private final static String TAG = QrCodeConfirmAddModel.class.getSimpleName();

    @Override
    public void updateGroupInfo(final Context context, final String groupid) {
        Intent i = new Intent(context, CommunicationService.class);
        ServiceConnection serviceConn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ICommunicationService ser = ICommunicationService.Stub.asInterface(service);
                try {
                    LogHelper.test("同步讨论组 updateGroupInfo group.getGroupId()========>>>" + groupid);
                    // Asks the service to fetch this group's information; if the call throws
                    // RemoteException, unbinding still follows.
                    ser.getChatGroupInfo(groupid);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Unbinding with this connection inside the callback releases the binding as soon
                // as the single call is made, so repeated calls do not pile up bindings.
                context.unbindService(this);
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not running; the remote call runs later,
        // asynchronously, in onServiceConnected.
        context.bindService(i, serviceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void inviteUser(final Context context, final String chatid, final int[] userids, final int userid) {
        Intent i = new Intent(context, CommunicationService.class);
        ServiceConnection serviceConn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ICommunicationService iCommunicationService = ICommunicationService.Stub.asInterface(service);
                try {
                    // userids must have at least one element: the log reads userids[0], and an
                    // empty array throws ArrayIndexOutOfBoundsException, which the RemoteException
                    // catch does not handle.
                    LogHelper.test("qrcode====>>result==>"+chatid+"_"+userids[0]);
                    iCommunicationService.editChatGroupMember(userid, chatid, 0, userids);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                context.unbindService(this);
            }
        };
        // Same binding pattern as updateGroupInfo: the binding is released in onServiceConnected
        // right after editChatGroupMember.
        context.bindService(i, serviceConn, Context.BIND_AUTO_CREATE);
    }


    @Override
    public void onDestroy() {

    }
}
