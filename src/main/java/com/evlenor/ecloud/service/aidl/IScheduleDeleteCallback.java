package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IScheduleDeleteCallback extends IInterface {
	void onDelete(int resultcode, String scheduleid) throws RemoteException;

	public static abstract class Stub extends Binder implements IScheduleDeleteCallback {

		public static IScheduleDeleteCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IScheduleDeleteCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
