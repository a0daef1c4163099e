/*
 * Counts started activities minus stopped ones. onFront fires when the count goes from 0 to 1, and
 * onBack fires when it goes from 1 to 0. When moving from one activity to the next, the new one
 * starts before the old one stops, so switching screens fires neither callback.
 */
package com.evlenor.ecloud.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the front (first started Activity) and goes to the back (last one
 * stopped).
 */
public class AppBackgroundHelper implements Application.ActivityLifecycleCallbacks {

	public interface OnAppStatusListener {
		void onFront();

		void onBack();
	}

	/**
	 * Example: A starts (0 to 1, onFront), B starts (1 to 2), A stops (2 to 1), and no callback
	 * fires.
	 */
	private int started = 0;
	private OnAppStatusListener listener;

	public void register(Application application, OnAppStatusListener listener) {
		this.listener = listener;
		application.registerActivityLifecycleCallbacks(this);
	}

	/**
	 * Leaves the listener and the count as they are.
	 */
	public void unRegister(Application application) {
		application.unregisterActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// The post-increment compares the old value, so onFront fires only on the first start.
		if (started++ == 0 && listener != null) {
			listener.onFront();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The pre-decrement compares the new value, so onBack fires when the last started activity
		// stops.
		if (--started == 0 && listener != null) {
			listener.onBack();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
