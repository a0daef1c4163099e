// Stand-in for the Tencent push SDK's XGPushManager (not served by any registry): the one call the code makes.
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {

	/** Tells the push SDK that an activity came to the front; no push channel runs here, so nothing is opened. */
	public static void onActivityStarted(Activity activity) {
	}
}
