/*
 * Forwards IRoamDataEditCallback.onEdited calls from binder threads to the Handler's thread, with
 * the flag carried in arg1. There the overridable onEdited runs; the base version does nothing.
 */
package com.evlenor.ecloud.service;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.evlenor.ecloud.service.aidl.IRoamDataEditCallback;

public class RoamDataEditCallback{
    public static final int LISTEN_ACTION = 1;

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LISTEN_ACTION:
                    onEdited(msg.arg1);
                    break;
            }
        };
    };

    public void onEdited(int flag) {};

    public  IRoamDataEditCallback callback= new IRoamDataEditCallback.Stub() {
        @Override
        public void onEdited(int flag) throws RemoteException {
            // arg2 is not used and is set to 0.
            Message.obtain(mHandler, LISTEN_ACTION,flag,0).sendToTarget();
        }
    };

}
