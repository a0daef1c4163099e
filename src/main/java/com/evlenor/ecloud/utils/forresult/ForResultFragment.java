/*
 * Splits a result by its code: RESULT_OK passes the result intent to the OK callback, and any
 * other code calls the failure callback with no data.
 */
package com.evlenor.ecloud.utils.forresult;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.evlenor.ecloud.utils.action.IAction;
import com.evlenor.ecloud.utils.action.IAction1;

/**
 * Headless fragment that starts an activity for result and hands the result to the callbacks set
 * by ForResultUtil.
 */
public class ForResultFragment extends Fragment {

    private IAction1<Intent> onResultOK;
    private IAction onFailed;

    public static ForResultFragment newInstance() {
        return new ForResultFragment();
    }

    public void onResultOK(IAction1<Intent> onResultOK) {
        this.onResultOK = onResultOK;
    }

    public void onFailed(IAction onFailed) {
        this.onFailed = onFailed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so whichever callbacks were set last receive every
        // result this fragment gets.
        if (resultCode == Activity.RESULT_OK) {
            // With no callback set, the result is dropped.
            if (onResultOK != null) {
                onResultOK.invoke(data);
            }
        } else if (onFailed != null) {
            onFailed.invoke();
        }
    }
}
