/*
 * Requests the camera permission through PermissionsUtil from a plain Activity and checks that the
 * listener stays silent until a result arrives. The request shows up as an activity started for
 * result; the test grants the permission on the application shadow and feeds back a result
 * carrying the platform's permission name and result extras. After that exactly one "granted"
 * answer is expected, and no "denied".
 */
package com.rennorex.ecloud.utils.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A permission asked from an activity without support fragments is reported once the user has answered. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {

    @Test
    public void aPlainActivityHearsTheAnswerOnlyOnceTheUserGivesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        PermissionsUtil.requestPermissions(activity, new OnPermissionResultListener() {
            public void onAllGranted() {
                answers.add("granted");
            }

            public void onRequestPermissionsResult(String[] granted, String[] denied) {
                answers.add("denied");
            }
        }, Manifest.permission.CAMERA);
        // Running all pending main-looper work first proves that no answer is sent before the
        // user's result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty());

        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Granting on the shadow makes later permission checks pass; the extras below mirror what
        // the system dialog returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[granted]", answers.toString());
    }
}
