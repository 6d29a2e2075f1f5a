/*
 * Walks the city picker from the guide into the main screen. The first list has 13 city rows, then
 * 4 province rows that open a second list. Picking is single-choice, and the confirm button turns
 * from GREY (does nothing) to BLUE once a city is picked. The picked city leaves as "shi_ssss" and
 * becomes the filter of the projects list. The helpers build rows through adapter.getView rather
 * than reading list children, so any position can be read even when it is not laid out.
 */
package com.privirix.androidsjb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideActivity31Test extends AppTest {

    /**
     * Full-alpha ARGB values compared against the confirm button's ColorDrawable: GREY before a
     * pick, BLUE after.
     */
    private static final int GREY = 0xFFCCCCCC, BLUE = 0xFF3D8BAA;

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(ListView list, int i) {
        return text(row(list, i), R.id.list31_cell_text);
    }

    /**
     * Returns the positions whose check image is visible, for example [3] after tapping row 0 and
     * then row 3.
     */
    private static List<Integer> checked(ListView list) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).findViewById(R.id.list31_cell_true).getVisibility() == View.VISIBLE) rows.add(i);
        }
        return rows;
    }

    private static void tapRow(ListView list, int i) {
        // Clicks with id 0 and then idles, so the row redraw or started activity is in place
        // before asserting.
        list.performItemClick(row(list, i), i, 0);
        idle();
    }

    private static int buttonColor(Activity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void provinceCityPickFiltersTheProjectsList() {
        GuideActivity2 guide = start(GuideActivity2.class);
        view(guide, R.id.guide_next_button).performClick();
        GuideActivity31 cities = start(GuideActivity31.class, nextStarted(guide));
        ListView list31 = view(cities, R.id.guide_activity31_list);
        // Rows 0–12 are directly pickable cities and rows 13–16 are provinces; the province rows
        // show a next arrow.
        assertEquals(13 + 4, list31.getAdapter().getCount());
        assertEquals("上海", text(list31, 0));
        assertEquals("广东", text(list31, 13));
        assertEquals(View.VISIBLE, row(list31, 13).findViewById(R.id.list31_cell_next).getVisibility());
        assertEquals(GREY, buttonColor(cities, R.id.guide_activity31_button));
        // While the button is grey, clicking it starts nothing.
        view(cities, R.id.guide_activity31_button).performClick();
        assertNull(shadowOf(cities).getNextStartedActivity());

        // Tapping a province row starts the province screen with its name in "cs_sheng".
        tapRow(list31, 13);
        Intent toProvince = nextStarted(cities);
        assertEquals("广东", toProvince.getStringExtra("cs_sheng"));
        GuideActivity32 province = start(GuideActivity32.class, toProvince);
        ListView list32 = view(province, R.id.guide_activity32_list);
        assertEquals(4, list32.getAdapter().getCount());
        assertEquals("广州", text(list32, 0));
        assertEquals("深圳", text(list32, 1));
        view(province, R.id.guide_activity32_button).performClick();
        assertNull(shadowOf(province).getNextStartedActivity());

        tapRow(list32, 1);
        assertEquals(BLUE, buttonColor(province, R.id.guide_activity32_button));
        // Once a city is picked the button turns blue, and clicking it hands "shi_ssss" to the
        // next screen and finishes the province screen.
        view(province, R.id.guide_activity32_button).performClick();
        Intent toMain = nextStarted(province);
        assertEquals("深圳", toMain.getStringExtra("shi_ssss"));
        assertTrue(province.isFinishing());

        // The first gplist2 request must send the city as type1, and the screen shows it in
        // xiangmu_type1.
        MainActivity main = startMain(toMain);
        waitFor("the first gplist2", () -> backend.requests("/xbsjb2/gplist2").size() > 0);
        assertEquals("深圳", backend.requests("/xbsjb2/gplist2").get(0).getString("type1"));
        assertEquals("深圳", text(main, R.id.xiangmu_type1));
        RecyclerView rv = ((CustomRefreshView) view(main, R.id.xiangmu_recyview)).getRecyclerView();
        // Waits for three rows and at least one laid-out child, then checks that every visible
        // row's city begins with the picked city.
        waitFor("the Shenzhen rows", () -> rv.getAdapter().getItemCount() == 3 && rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView city = rv.getChildAt(i).findViewById(R.id.xm_cell_lgcity);
            assertTrue(city.getText().toString(), city.getText().toString().startsWith("深圳"));
        }
    }

    @Test
    public void onlyTheLastPickedCityIsMarkedAndSent() {
        GuideActivity31 cities = start(GuideActivity31.class);
        ListView list = view(cities, R.id.guide_activity31_list);
        assertEquals(List.of(), checked(list));

        tapRow(list, 0);
        assertEquals(List.of(0), checked(list));
        // Tapping row 3 moves the check off row 0. The image shows on unchecked city rows and
        // hides on the checked one.
        tapRow(list, 3);
        assertEquals(List.of(3), checked(list));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list31_cell_image).getVisibility());
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.list31_cell_image).getVisibility());

        // Tapping a province row only navigates: the city selection stays at 3 and the button
        // stays blue, so the confirm button sends row 3's city.
        tapRow(list, 14);
        assertEquals("江苏", nextStarted(cities).getStringExtra("cs_sheng"));
        assertEquals(List.of(3), checked(list));
        assertEquals(BLUE, buttonColor(cities, R.id.guide_activity31_button));

        view(cities, R.id.guide_activity31_button).performClick();
        assertEquals("南京", nextStarted(cities).getStringExtra("shi_ssss"));
    }
}
