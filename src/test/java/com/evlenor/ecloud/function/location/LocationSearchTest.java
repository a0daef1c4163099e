package com.evlenor.ecloud.function.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.evlenor.ecloud.function.location.list.LocationListModel;
import com.evlenor.ecloud.function.location.search.LocationSearchContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/**
 * Nearby search of the location screen, against the places of the map stand-in (stubs/baidu-location.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {
    private List<LocationListModel> found;

    @Test
    public void searchFindsNearbyPlacesByKeyword() {
        LocationSearchContract.Presenter presenter =
                new LocationSearchContract.Presenter(infos -> found = infos, "22.540503", "113.934528");
        presenter.search("地铁");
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
        assertNull(found);
    }
}
