/*
 * Lets the user rename a chat group through the bound CommunicationService and reports the outcome
 * to UpdateChatScreen. initialize binds the service, and once connected mCallback is registered.
 * Each sendUpdateSubject starts a worker thread that makes the remote call and waits up to 15 s
 * for the callback's result code. The screen then gets either onUpdateFinish or onError. destroy
 * unregisters the callback and unbinds.
 */
package com.evlenor.ecloud.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlenor.ecloud.service.CommunicationService;
import com.evlenor.ecloud.service.aidl.ICommunicationService;
import com.evlenor.ecloud.service.aidl.IUpdateChatCallback;
import com.evlenor.ecloud.ui.UpdateChatScreen;

import java.util.Vector;

public class UpdateChatController {

    private UpdateChatScreen screen;
    private ICommunicationService iCommunicationService;

    private String groupid;
    private int userid;
    /**
     * Holds only the latest worker, so a result arriving after a newer send goes to the newer
     * thread.
     */
    private UpdateChatTimeOutThread chatTimeOutThread;
    private Context context;

    public UpdateChatController(Context context, UpdateChatScreen screen) {
        this.context = context;
        this.screen = screen;
    }

    /**
     * Binding is asynchronous, so iCommunicationService stays null until onServiceConnected runs,
     * and a send made before then fails at once.
     */
    public void initialize(String groupid, int userid) {
        this.groupid = groupid;
        this.userid = userid;
        Intent i = new Intent(context, CommunicationService.class);
        context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void destroy() {
        try {
            if (iCommunicationService != null) {
                iCommunicationService.unregisterUpdateChat(mCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // Unbinding sits in finally so the binding is released even when unregistering throws
            // RemoteException.
            context.unbindService(mServiceConnection);
        }
    }

    public void sendUpdateSubject(String subject) {
        chatTimeOutThread = new UpdateChatTimeOutThread(groupid, subject);
        chatTimeOutThread.start();
    }

    private class UpdateChatTimeOutThread extends Thread {

        private Vector<Integer> notifier = new Vector<Integer>();
        private String groupid;
        private String subject;


        public UpdateChatTimeOutThread(String groupid, String subject) {
            this.groupid = groupid;
            this.subject = subject;
        }

        @Override
        public void run() {
            // The service is not connected yet, so the error is reported without waiting.
            if (iCommunicationService == null) {
                screen.onError("更新失败");
                return;
            }
            try {
                // A RemoteException is only logged here, so the thread still waits and reports a
                // timeout after 15 s if no reply comes.
                iCommunicationService.updateChatGroup(groupid, subject);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            // The result is queued in the vector as well as signalled, so a reply that lands
            // before this wait starts is not lost. The wait is skipped when a result is already
            // queued.
            synchronized (notifier) {
                try {
                    if (notifier.isEmpty()) {
                        notifier.wait(1000 * 15);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Still empty means no reply came within the wait, or the wait ended early without
                // one, and both cases are reported as a network timeout.
                if (notifier.isEmpty()) {
                    screen.onError("更新失败,网络超时");
                } else {
                    int reuslt = notifier.remove(0);
                    // Result 0 means success and any other code is shown as a failure.
                    if (reuslt == 0) {
                        screen.onUpdateFinish(subject);
                    } else {
                        screen.onError("更新失败");
                    }
                }
            }
        }

        /**
         * Runs on a binder thread via mCallback and wakes the waiting run loop.
         */
        public void notifyReuslt(int result) {
            synchronized (notifier) {
                notifier.add(result);
                notifier.notify();
            }
        }
    }

    private IUpdateChatCallback.Stub mCallback = new IUpdateChatCallback.Stub() {

        @Override
        public void onGroupUpdate(int result, String groupid, String groupname) throws RemoteException {

            // A result that arrives before any send has started a thread is dropped.
            if (chatTimeOutThread != null) {
                chatTimeOutThread.notifyReuslt(result);
            }
        }
    };
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                iCommunicationService.unregisterUpdateChat(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder into a proxy and registers mCallback so update replies can reach
            // the worker thread.
            iCommunicationService = ICommunicationService.Stub.asInterface(service);
            try {
                iCommunicationService.registerUpdateChat(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
}
