package com.evlenor.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that CommunicationService calls back on its registered clients.
 * Local binder only: asInterface hands back the object itself.
 */
public interface IRoamDataEditCallback extends IInterface {
	void onEdited(int flag) throws RemoteException;

	public static abstract class Stub extends Binder implements IRoamDataEditCallback {

		public static IRoamDataEditCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IRoamDataEditCallback) obj;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
