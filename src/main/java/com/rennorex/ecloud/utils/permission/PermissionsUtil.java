/*
 * Collects the permissions not yet held and, if none are missing, reports onAllGranted at once.
 * Otherwise a FragmentActivity gets a headless support fragment, an activity below Android M
 * requests through ActivityCompat and is reported to straight away, and any other activity gets a
 * headless platform fragment. Each fragment sends the request in onCreate, reports through the
 * listener when a result arrives with REQUEST_CODE, and then removes itself. The listener and
 * permissions reach a fragment through fields set before it is added.
 */
package com.rennorex.ecloud.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome: onAllGranted when every one is held,
 * otherwise onRequestPermissionsResult with the granted and the denied ones.
 */
public class PermissionsUtil {

    /**
     * The tag is shared by both kinds of fragment.
     */
    private static final String TAG = "rennorex_permission_fragment";
    private static final int REQUEST_CODE = 0x5a1;

    public static void requestPermissions(Activity activity, OnPermissionResultListener listener, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            // Only permissions not currently granted are kept; for example, with A held and B not,
            // missing is [B].
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            listener.onAllGranted();
            return;
        }
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            PermissionFragment fragment = new PermissionFragment();
            fragment.listener = listener;
            fragment.permissions = missing.toArray(new String[0]);
            // Commits synchronously, even after the activity's state has been saved.
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
            // Reports from checkSelfPermission right after the request call is made.
            deliver(listener, permissions, activity);
        } else {
            // the answer comes later, to a headless platform fragment
            PlatformPermissionFragment fragment = new PlatformPermissionFragment();
            fragment.listener = listener;
            fragment.permissions = permissions;
            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Splits the given permissions by their current grant status, then calls onAllGranted when
     * none is denied and onRequestPermissionsResult with both arrays otherwise.
     */
    private static void deliver(OnPermissionResultListener listener, String[] permissions, Activity activity) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED ? granted : denied).add(p);
        }
        if (denied.isEmpty()) {
            listener.onAllGranted();
        } else {
            listener.onRequestPermissionsResult(granted.toArray(new String[0]), denied.toArray(new String[0]));
        }
    }

    /**
     * Headless fragment of an activity without support fragments, which makes the request and reports once answered.
     */
    public static class PlatformPermissionFragment extends android.app.Fragment {
        /**
         * Set by requestPermissions before the fragment is added. A fragment created any other way
         * has them null, so it neither requests nor reports.
         */
        OnPermissionResultListener listener;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            // Results for another request code, or with no listener, are ignored, and the fragment
            // stays attached.
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            // Re-reads the grant status of every permission in the field instead of using
            // grantResults.
            deliver(listener, permissions, getActivity());
            // Removed after reporting so the headless fragment does not linger in the activity.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Headless fragment that makes the request and receives its result.
     */
    public static class PermissionFragment extends Fragment {
        OnPermissionResultListener listener;
        String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            // Pairs each name with its result by index. A name with no matching result, as when
            // grantResults is shorter than perms, counts as denied.
            for (int i = 0; i < perms.length; i++) {
                (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(perms[i]);
            }
            if (denied.isEmpty()) {
                listener.onAllGranted();
            } else {
                listener.onRequestPermissionsResult(granted.toArray(new String[0]), denied.toArray(new String[0]));
            }
            // Checked because a fragment with no manager cannot be removed through it.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
