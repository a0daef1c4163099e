/*
 * Starts an activity for a result and hands the result to callbacks instead of onActivityResult. A
 * headless ForResultFragment, found or added under the tag "startActivityForResult", receives both
 * callbacks and launches the intent with request code 1. executePendingTransactions runs right
 * after the add so the fragment is attached before it starts the activity.
 */
package com.evlenor.ecloud.utils.forresult;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

import com.evlenor.ecloud.utils.action.IAction;
import com.evlenor.ecloud.utils.action.IAction1;

/**
 * Description:〈startActivityForResult〉<br>
 */
public class ForResultUtil {

    private static final String TAG = "startActivityForResult";

    public static void startActivityForResult(Activity activity, Intent intent, IAction1<Intent> onResultOK) {
        startActivityForResult(activity, intent, onResultOK, null);
    }

    public static void startActivityForResult(Activity activity, Intent intent, IAction1<Intent> onResultOK, IAction onFailed) {
        ForResultFragment savedFragment = findForResultFragment(activity);
        if (savedFragment == null) {
            savedFragment = ForResultFragment.newInstance();
            FragmentManager fragmentManager = activity.getFragmentManager();
            // commitAllowingStateLoss lets the add proceed even after the activity's state has
            // been saved.
            fragmentManager.beginTransaction().add(savedFragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        savedFragment.onResultOK(onResultOK);
        savedFragment.onFailed(onFailed);
        savedFragment.startActivityForResult(intent, 1);
    }

    private static ForResultFragment findForResultFragment(Activity activity) {
        return (ForResultFragment) activity.getFragmentManager().findFragmentByTag(TAG);
    }
}
