package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IPublicshSheduleCallback extends IInterface {
	void onPublisSchedule(int resultcode, String scheduleId, int operType) throws RemoteException;

	public static abstract class Stub extends Binder implements IPublicshSheduleCallback {

		public static IPublicshSheduleCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IPublicshSheduleCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
