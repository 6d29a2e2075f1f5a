/*
 * Drives the map location picker: each test starts the activity, waits for the nearby-place list,
 * and then checks one part of it. Those parts are the camera and marker placed at the fix, moving
 * the row check mark, the PoiItem returned on OK with and without a pick, stopping the location
 * client when the activity is torn down, and a failed POI search leaving the list alone. Every
 * test calls places() before asserting, because the list fills after start and asserting earlier
 * would read an empty adapter.
 */
package com.privirix.androidsjb.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.PoiItem;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DituDingweiActivityTest extends AppTest {

    /**
     * Looks up the list and blocks until it holds at least two child rows, since the tests read
     * row 0 and click row 1.
     */
    private static ListView places(DituDingweiActivity d) {
        ListView list = view(d, R.id.dingwei_list);
        waitFor("nearby places", () -> list.getChildCount() > 1);
        return list;
    }

    @Test
    public void theFixListsNearbyPlacesAndThePickedOneGoesBack() {
        DituDingweiActivity d = start(DituDingweiActivity.class);
        ListView list = places(d);
        AMap map = d.mMapView.getMap();
        // The camera target must match the fix latitude within 1e-6, and exactly one marker may be
        // on the map.
        assertEquals(31.230416, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(1, map.getMarkers().size());
        assertEquals("上海市黄浦区人民大道", text(list.getChildAt(0), R.id.dw_view_cell_text1));

        // Clicks row 1 with position and id both 1, then idles so the adapter redraws before the
        // check images are read.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        // Selection is single: only the tapped row shows the check image and row 0 hides it.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.dw_view_cell_img).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.dw_view_cell_img).getVisibility());
        // Captures the adapter item at the clicked position so the result can be compared with
        // what the list showed.
        PoiItem shown = (PoiItem) list.getAdapter().getItem(1);
        view(d, R.id.dingwei_ok).performClick();

        // OK must finish with RESULT_OK and put the picked PoiItem under "mValue". Title, snippet,
        // city and latitude (within 1e-9) are compared field by field.
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        PoiItem back = shadowOf(d).getResultIntent().getParcelableExtra("mValue");
        assertEquals(shown.getTitle(), back.getTitle());
        assertEquals(shown.getSnippet(), back.getSnippet());
        assertEquals("上海市", back.getCityName());
        assertEquals(shown.getLatLonPoint().getLatitude(), back.getLatLonPoint().getLatitude(), 1e-9);
    }

    @Test
    public void okWithoutAPickReturnsAnEmptyPlace() {
        DituDingweiActivity d = start(DituDingweiActivity.class);
        places(d);
        view(d, R.id.dingwei_ok).performClick();
        // With no row picked, OK still returns a PoiItem rather than nothing: its latitude is 0
        // and its snippet is empty.
        PoiItem back = shadowOf(d).getResultIntent().getParcelableExtra("mValue");
        assertEquals(0, back.getLatLonPoint().getLatitude(), 0);
        assertEquals("", back.getSnippet());
    }

    @Test
    public void leavingTheMapEndsTheLocating() throws Exception {
        // Built through a controller instead of start() so the test can later walk it through
        // pause, stop and destroy.
        ActivityController<DituDingweiActivity> c = Robolectric.buildActivity(DituDingweiActivity.class).setup();
        places(c.get());
        // locationClient is private, so it is read by reflection, and renaming the field breaks
        // this test.
        Field f = DituDingweiActivity.class.getDeclaredField("locationClient");
        f.setAccessible(true);
        AMapLocationClient client = (AMapLocationClient) f.get(c.get());
        assertTrue(client.isStarted());
        // The client must be running after setup and no longer started after the
        // pause-stop-destroy chain.
        c.pause().stop().destroy();
        assertFalse(client.isStarted());
    }

    @Test
    public void aFailedSearchKeepsThePlacesShown() {
        DituDingweiActivity d = start(DituDingweiActivity.class);
        ListView list = places(d);
        // Records the row count before feeding onPoiSearched a null result and a failing code; the
        // adapter must keep the same count afterwards.
        int shown = list.getAdapter().getCount();
        d.onPoiSearched(null, 1804);
        idle();
        assertEquals(shown, list.getAdapter().getCount());
    }
}
