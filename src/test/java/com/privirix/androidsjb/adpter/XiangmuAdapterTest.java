/*
 * Exercises XiangmuAdapter's project rows. A collect or like tap sends a request, and when the
 * backend answers, the row's icon flips and its count steps by one. While logged out, every tap
 * opens the login page instead; while logged in, a row tap opens the details page with the row's
 * map. The first test drives rows inside MainActivity's project list. The third builds its own
 * RecyclerView around a one-row list so the flags and counts start at exact values.
 */
package com.privirix.androidsjb.adpter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.Denglu1Activity;
import com.privirix.androidsjb.activity.XmXiangqingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class XiangmuAdapterTest extends AppTest {

    /**
     * Returns the mipmap resource id the ImageView's drawable was created from, so assertions can
     * tell xshoucan0 from xshoucan1 without comparing bitmaps.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Taps one view, then waits until another view's text equals expected. The count changes only
     * after the request's answer comes back, so asserting right after the click would race it.
     */
    private static void tapAndWait(View row, int tap, int count, String expected) {
        row.findViewById(tap).performClick();
        waitFor(expected, () -> expected.equals(text(row, count)));
    }

    @Test
    public void collectThenUncollectAndLikeChangeCountsThenRowOpensDetails() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = projects(main);
        View row = row(rv, 0);
        assertEquals("3", text(row, R.id.xm_cell_collect_num));
        // errorPageOnce is set up just before the first collect tap, so that tap is expected to
        // fail and the count must stay at "3".
        errorPageOnce();
        row.findViewById(R.id.xm_cell_collect_flag).performClick();
        // A wait on a condition can't be used here, because the expected state equals the current
        // one; the sleep and idle give the failed answer time to arrive before checking nothing
        // changed.
        Thread.sleep(2000);
        idle();
        assertEquals("3", text(row, R.id.xm_cell_collect_num));
        // From here the backend answers, so each tap moves its count by exactly one: collect goes
        // from 3 to 4, and likes go to 6.
        BackendStandIn.start();
        tapAndWait(row, R.id.xm_cell_collect_flag, R.id.xm_cell_collect_num, "4");
        assertEquals(R.mipmap.xshoucan1, icon(row, R.id.xm_cell_collect_flag));
        tapAndWait(row, R.id.xm_cell_zan_flag, R.id.xm_cell_zan_num, "6");
        assertEquals(R.mipmap.xzan1, icon(row, R.id.xm_cell_zan_flag));

        // Rebinding the row after notifyDataSetChanged shows the new counts were written into the
        // adapter's data, not only into the old views.
        rv.getAdapter().notifyDataSetChanged();
        row = row(rv, 0);
        assertEquals("4", text(row, R.id.xm_cell_collect_num));
        assertEquals("6", text(row, R.id.xm_cell_zan_num));
        // Tapping the count view rather than the flag also toggles collection: the collected row
        // goes back from 4 to 3 and its icon to xshoucan0.
        tapAndWait(row, R.id.xm_cell_collect_num, R.id.xm_cell_collect_num, "3");
        assertEquals(R.mipmap.xshoucan0, icon(row, R.id.xm_cell_collect_flag));

        // While logged in, a row click opens XmXiangqingActivity, and its "xmdata" extra is the
        // row's map with its key.
        row.performClick();
        assertEquals("XM2406001", ((HashMap) started(XmXiangqingActivity.class).getSerializableExtra("xmdata")).get("key"));
    }

    @Test
    public void loggedOutTapsGoToLogin() {
        MainActivity main = start(MainActivity.class);
        View row = row(projects(main), 0);
        // Checks the flag, the like count and the row itself; each click while logged out must
        // start Denglu1Activity.
        for (View v : new View[]{row.findViewById(R.id.xm_cell_collect_flag), row.findViewById(R.id.xm_cell_zan_num), row}) {
            v.performClick();
            assertNotNull(started(Denglu1Activity.class));
        }
        idle();
        // After idling, neither the collect nor the like endpoint has received a request, so
        // logged-out taps send nothing.
        assertTrue(backend.requests("/xbsjb2/tjshouc2").isEmpty() && backend.requests("/xbsjb2/tjzan2").isEmpty());
    }

    @Test
    public void countsStepByOneAndNeverGoBelowZero() {
        login(MERCHANT);
        // collect_flag '1' with xm_scnum '0' is a collected row whose count is already zero;
        // zan_flag '1' with xm_zannum '10' is a liked row with 10 likes.
        List<Map> rows = new ArrayList<>();
        rows.add(new HashMap<>(JSON.parseObject("{key:'XM2406004',bq_img1:'',type_flag:1,collect_flag:'1',xm_scnum:'0',zan_flag:'1',xm_zannum:'10'}")));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        rv.setAdapter(new XiangmuAdapter(host, rows));
        host.setContentView(rv);
        View row = row(rv, 0);

        // On the liked row, the first tap unlikes it (10 to 9) and the second likes it again (9 to
        // 10): one step each way.
        tapAndWait(row, R.id.xm_cell_zan_num, R.id.xm_cell_zan_num, "9");
        tapAndWait(row, R.id.xm_cell_zan_num, R.id.xm_cell_zan_num, "10");
        // Uncollecting at zero leaves the count at "0" instead of -1. The wait is on the icon
        // because the count text does not change.
        row.findViewById(R.id.xm_cell_collect_flag).performClick();
        waitFor("uncollect answered", () -> icon(row, R.id.xm_cell_collect_flag) == R.mipmap.xshoucan0);
        assertEquals("0", text(row, R.id.xm_cell_collect_num));
    }
}
