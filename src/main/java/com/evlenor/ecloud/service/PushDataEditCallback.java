/*
 * Moves an IEditPushCallback binder call onto the Handler's thread. The stub packs what and arg1
 * into a Bundle message, and the handler unpacks it and calls onSuccess. Subclasses override
 * onSuccess; the base version does nothing.
 */
package com.evlenor.ecloud.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.evlenor.ecloud.service.aidl.IEditPushCallback;

public class PushDataEditCallback{
    public static final int LISTEN_ACTION = 2;

    public static final String BUNDLE_WHAT = "WHAT";
    public static final String BUNDLE_ARG1 = "ARG1";

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so that thread must have one.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LISTEN_ACTION:
                    Bundle mBundle = msg.getData();
                    int what = mBundle.getInt(BUNDLE_WHAT);
                    String arg1 = mBundle.getString(BUNDLE_ARG1);
                    onSuccess(what, arg1);
                    break;
            }
        };
    };



    public void onSuccess(int what, String arg1){};

    /**
     * This stub is what goes to the remote side; its calls arrive on binder threads and are posted
     * to mHandler.
     */
    public  IEditPushCallback callback= new IEditPushCallback.Stub() {
        @Override
        public void onSuccess(int what, String arg1) throws RemoteException {
            Message mMessage = mHandler.obtainMessage();
            mMessage.what = LISTEN_ACTION;
            Bundle mBundle = new Bundle();
            mBundle.putInt(BUNDLE_WHAT, what);
            mBundle.putString(BUNDLE_ARG1, arg1);
            mMessage.setData(mBundle);
            mHandler.sendMessage(mMessage);
        }
    };

}
