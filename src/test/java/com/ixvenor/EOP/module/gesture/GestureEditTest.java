/*
 * Sets a new gesture lock with no code stored. The edit screen rejects a pattern that is too short
 * and takes a full pattern twice. It then stores the pattern as cell digits, marks the gesture as
 * passed and finishes.
 */
package com.ixvenor.EOP.module.gesture;

import static com.ixvenor.EOP.module.gesture.GestureLockTest.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFSPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureEditTest {

    @Test
    public void drawingTheSamePatternTwiceSetsTheGestureLock() {
        MFSPHelper.init(RuntimeEnvironment.getApplication());
        // An empty stored code makes the screen start fresh, not from a pattern left by another
        // test.
        MFSPHelper.setString("GestureCode", "");
        // CommConstants fields are static and outlive a single test, so they are set here before
        // the screen is built.
        CommConstants.IS_RUNNING = true;
        CommConstants.isGestureOK = false;
        CommConstants.loginConfig.setPassword("zs123456");
        GestureEditActivity activity = Robolectric.buildActivity(GestureEditActivity.class).setup().get();

        draw(activity, "147");   // fewer than 4 points: asked to draw again
        // The first full pattern, then the same pattern again to confirm it.
        draw(activity, "14789");
        draw(activity, "14789");

        // The digits name the cells as draw() numbers them: 1 to 9, row by row from the top left.
        assertEquals("14789", MFSPHelper.getString("GestureCode"));
        assertTrue(CommConstants.isGestureOK);
        assertTrue(activity.isFinishing());
    }
}
