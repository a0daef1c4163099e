/*
 * Robolectric tests of the location screens' nearby search and its fields. Each search test builds
 * a presenter around a callback that stores its result list in found, plus a latitude and
 * longitude given as strings. The test then idles the main looper so the result reaches the
 * callback before the assertions read found. The last test drives the list screen and the search
 * screen it starts, checks their clear and cancel controls, and reads back the result the list
 * hands back.
 */
package com.evlenor.ecloud.function.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evlenor.ecloud.R;

import com.evlenor.ecloud.function.location.list.LocationListModel;
import com.evlenor.ecloud.function.location.list.LocationActivity;
import com.evlenor.ecloud.function.location.search.LocationSearchActivity;
import com.evlenor.ecloud.function.location.search.LocationSearchContract;
import com.ixvenor.EOP.StartDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * Nearby search of the location screen, against the places of the map stand-in (stubs/baidu-location.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {
    /**
     * Last list the presenter reported; it stays null until the callback runs, so size() would
     * throw if no result arrived.
     */
    private List<LocationListModel> found;

    @Test
    public void searchFindsNearbyPlacesByKeyword() {
        LocationSearchContract.Presenter presenter =
                new LocationSearchContract.Presenter(infos -> found = infos, "22.540503", "113.934528");
        presenter.search("地铁");
        // The result is delivered through the main looper, so it reaches the callback only after
        // idling.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.size());
        assertEquals("科技园地铁站", found.get(0).info.name);
    }

    @Test
    public void searchOutsideTheRadiusReportsNothing() {
        LocationSearchContract.Presenter presenter =
                new LocationSearchContract.Presenter(infos -> found = infos, "22.540503", "113.934528");
        presenter.search("海岸城");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // An empty list, not null, is expected for a keyword with nothing in range; isEmpty()
        // would throw on null.
        assertTrue(found.isEmpty());
    }

    @Test
    public void theSearchFieldsShowTheirClearPictureAndCancel() {
        // the shared client may be left started by an earlier test, its next report queued on that test's looper
        LocationManager.getLocationClient(RuntimeEnvironment.getApplication()).stop();
        Activity list = Robolectric.buildActivity(LocationActivity.class).setup().get();
        StartDriver.assertShown(list.findViewById(R.id.location_search_clear), list.findViewById(R.id.location_cancel));
        LocationSearchActivity.actionStartForResult(list, "22.540503", "113.934528");
        // The search screen is built from the intent that actionStartForResult recorded on the
        // list screen's shadow.
        Activity search = Robolectric.buildActivity(LocationSearchActivity.class,
                Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
        ((TextView) search.findViewById(R.id.location_search)).setText("地铁");
        StartDriver.assertShown(search.findViewById(R.id.location_search_clear), search.findViewById(R.id.location_cancel));
        search.findViewById(R.id.location_cancel).performClick();
        // Cancel finishes the search screen.
        assertTrue(search.isFinishing());
        // 发送, the bar's word button, hands the fix back
        assertTrue(StartDriver.tap(list.findViewById(R.id.function_text_button)));
        assertTrue(list.isFinishing());
        // The result intent's location extra holds the fix, and its text includes latitude.
        assertTrue(Shadows.shadowOf(list).getResultIntent().getStringExtra("location").contains("latitude"));
    }
}
