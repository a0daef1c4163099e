/*
 * Tests the gesture lock with real time passing between leaving a screen and coming back. The draw
 * helper turns a string of cell digits into one touch stroke on the lock view. One test checks
 * that a return within five seconds starts no verify screen. The other checks that a longer
 * absence starts one, which refuses a wrong pattern and accepts the stored one. Time passes
 * through Thread.sleep, so these tests take several seconds each.
 */
package com.ixvenor.EOP.module.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.ixvenor.EOP.module.mine.activity.HelpSettingActivity;
import com.sunac.EOP.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    @Before
    public void setUp() {
        // Preferences must be set up before any test stores a code, and the static isGestureOK
        // starts false in every test.
        MFSPHelper.init(RuntimeEnvironment.getApplication());
        CommConstants.isGestureOK = false;
    }

    /** Draws the points (1-9) on the gesture view of the screen's gesture container. */
    static void draw(android.app.Activity activity, String code) {
        ViewGroup container = activity.findViewById(R.id.gesture_container);
        // The drawing view is the first child of the container's first child; the helper depends
        // on that layout.
        View drawline = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        // One cell is a third of the shorter side. For a 900 by 600 view the cell is 200, and
        // digit 5 (p = 4) lands at x = 200 * 1 + 100 = 300 and y = 200 * 1 + 100 = 300, the centre
        // of the middle cell.
        float cell = Math.min(drawline.getWidth(), drawline.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < code.length(); i++) {
            // code must hold only the digits 1 to 9; '0' gives p = -1 and a point left of the
            // grid.
            int p = code.charAt(i) - '1';
            float x = cell * (p % 3) + cell / 2, y = cell * (p / 3) + cell / 2;
            // The first point presses down and later points move, so the pattern is a single
            // stroke; an empty code sends no events at all.
            drawline.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == code.length() - 1) {
                // Lifting at the last point ends the stroke; a one-digit code gets a down and an
                // up at the same place.
                drawline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs what the view posted to the main looper, so the screen's reaction is visible as
        // soon as draw returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backWithinFiveSecondsTheLockDoesNotAskOnLaterScreens() throws Exception {
        // A stored code means a lock is set.
        MFSPHelper.setString("GestureCode", "1235");
        CommConstants.IS_RUNNING = true;
        ActivityController<HelpSettingActivity> screen = Robolectric.buildActivity(HelpSettingActivity.class).setup();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        CommConstants.isGestureOK = true;   // the start's lock has taken the gesture
        // The screen goes to the background here; the sleeps after this let real time pass.
        screen.pause().stop();
        Thread.sleep(2000);   // away for 2 s
        // Back after 2 s, which is under five.
        screen.start().resume();
        Thread.sleep(3500);   // in use until more than 5 s after leaving, then another screen
        // A new screen set up after the return must not start the verify screen.
        Robolectric.buildActivity(HelpSettingActivity.class).setup();
        // Each started intent is removed and checked; none may be the verify screen.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(GestureVerifyActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void backAfterMoreThanFiveSecondsAwayTheLockAsksAndTakesOnlyTheRightPattern() throws Exception {
        MFSPHelper.setString("GestureCode", "1235");
        CommConstants.IS_RUNNING = true;
        // The gesture already passed before leaving, so only the absence can bring the lock back.
        CommConstants.isGestureOK = true;
        ActivityController<HelpSettingActivity> screen = Robolectric.buildActivity(HelpSettingActivity.class).setup();
        screen.pause().stop();
        Thread.sleep(5100);   // away for more than 5 s
        screen.start().resume();
        // The return starts the verify screen, and its intent is then used to build that screen.
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GestureVerifyActivity.class.getName(), lock.getComponent().getClassName());
        GestureVerifyActivity activity = Robolectric.buildActivity(GestureVerifyActivity.class, lock).setup().get();

        // The last cell differs from the stored 1235.
        draw(activity, "1236");
        assertFalse(CommConstants.isGestureOK);
        assertEquals(activity.getString(R.string.verify_gesture_code_error),
                ((TextView) activity.findViewById(R.id.text_tip)).getText().toString());
        // After a wrong pattern the screen stays open for another try.
        assertFalse(activity.isFinishing());

        // Moves the main looper's clock on by 1.5 s, running work posted with a delay up to then,
        // before the next attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        draw(activity, "1235");
        // The stored pattern sets the flag and closes the screen.
        assertTrue(CommConstants.isGestureOK);
        assertTrue(activity.isFinishing());
    }
}
