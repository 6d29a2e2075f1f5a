/*
 * Drives XiaoxiFragment's message list inside MainActivity and checks four things: paging, read
 * marks, pull-to-refresh, and which screen a tap on each kind of message opens. Each test begins
 * with openMessages, which logs in, starts MainActivity, finds the fragment's list and waits until
 * the first page of ten rows is shown. It then calls takeStarted before any row is tapped. The
 * helpers row, text and tap pass this fragment's RecyclerView and MainActivity to the AppTest
 * versions, so the tests only give a row position and a view id.
 */
package com.privirix.androidsjb.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.BanbenActivity;
import com.privirix.androidsjb.activity.Dingdan1Activity;
import com.privirix.androidsjb.activity.Dingdan2Activity;
import com.privirix.androidsjb.activity.FukuandanActivity;
import com.privirix.androidsjb.activity.RenzhengActivity;
import com.privirix.androidsjb.activity.WebViewActivity;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class XiaoxiFragmentTest extends AppTest {

    private MainActivity main;
    private XiaoxiFragment f;
    private RecyclerView rv;

    private void openMessages() {
        login();
        main = start(MainActivity.class);
        f = fragment(main, XiaoxiFragment.class);
        // The RecyclerView sits inside a SwipeRefreshLayout, which sits inside the
        // CustomRefreshView. The tests rely on that nesting when they later reach both through
        // rv.getParent() and rv.getParent().getParent().
        rv = ((CustomRefreshView) f.getView().findViewById(R.id.xiaoxi_recyview)).getRecyclerView();
        // The first page has ten rows. The list grows to twelve after the second page, so twelve
        // messages are shown in all.
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        takeStarted();
    }

    private View row(int pos) {
        return row(rv, pos);
    }

    private String text(int pos, int id) {
        return text(row(pos), id);
    }

    /**
     * Clicks the row's xiaoxi_cell and runs pending work with idle. It then returns the next
     * Intent that MainActivity started, or null when the click started none.
     */
    private Intent tap(int pos) {
        row(pos).findViewById(R.id.xiaoxi_cell).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void listsTwoPagesAndTapMarksReadSoTheDotGoes() {
        openMessages();
        assertEquals("接单资格认证提醒", text(0, R.id.xiaoxi_cell_title));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.xiaoxi_cell_dian).getVisibility());
        // row(9) is used only for its effect on the list. Reaching the last row of the first page
        // should load more, and the wait below expects the count to go from 10 to 12.
        row(9);
        waitFor("second page", () -> rv.getAdapter().getItemCount() == 12);
        assertEquals("量房小技巧", text(11, R.id.xiaoxi_cell_title));
        // get(0) is the first-page request and get(1) the load-more request, which must ask for
        // pageNow "2".
        assertEquals("2", backend.requests("/xbsjb2/xiaoxilist2").get(1).getString("pageNow"));

        tap(0);
        // One tap on row 0 must send exactly one xiaoxibjyd request, carrying that message's ms_id
        // "1".
        waitFor("read mark", () -> backend.requests("/xbsjb/xiaoxibjyd").size() == 1);
        assertEquals("1", backend.requests("/xbsjb/xiaoxibjyd").get(0).getString("ms_id"));
        ((CustomRefreshView) rv.getParent().getParent()).setRefreshing(true);
        // The refresh is done once a third xiaoxilist2 request has gone out and the list is back
        // to ten rows. Row 0's dot must then be gone, because the list now reports message 1 as
        // read.
        waitFor("refreshed list", () -> backend.requests("/xbsjb2/xiaoxilist2").size() == 3 && rv.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, row(0).findViewById(R.id.xiaoxi_cell_dian).getVisibility());
        row(9);
        waitFor("second page again", () -> rv.getAdapter().getItemCount() == 12);
        // Index 3 is the fourth list request: first page, second page, refreshed first page, then
        // this one. A pageNow of "2" shows that paging started again from page 1 after the
        // refresh.
        assertEquals("2", backend.requests("/xbsjb2/xiaoxilist2").get(3).getString("pageNow"));

        System.setProperty("https.proxyPort", "1"); // the network is down
        ((CustomRefreshView) rv.getParent().getParent()).setRefreshing(true);
        // Only the end of the spinner is checked; the list contents after a failed refresh are not
        // asserted.
        waitFor("a failed refresh ends", () -> !((SwipeRefreshLayout) rv.getParent()).isRefreshing());
    }

    @Test
    public void tapRoutesByMessageType() {
        openMessages();
        // Rows 0, 2, 3, 5, 6 and 7 each open a different activity. Rows 2 and 6 carry a "map"
        // extra whose ms_subid is checked, and row 5 carries title and url in "znMap".
        assertEquals(RenzhengActivity.class.getName(), tap(0).getComponent().getClassName());
        Intent order1 = tap(2);
        assertEquals(Dingdan1Activity.class.getName(), order1.getComponent().getClassName());
        assertEquals("D1001", ((HashMap) order1.getSerializableExtra("map")).get("ms_subid"));
        assertEquals(Dingdan2Activity.class.getName(), tap(3).getComponent().getClassName());
        Intent web = tap(5);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        HashMap zn = (HashMap) web.getSerializableExtra("znMap");
        assertEquals("接单小助手", zn.get("title"));
        assertEquals("http://www.shopapp.example/xbsjb/zhushou?id=6", zn.get("url"));
        Intent bill = tap(6);
        assertEquals(FukuandanActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("F2001", ((HashMap) bill.getSerializableExtra("map")).get("ms_subid"));
        assertEquals(BanbenActivity.class.getName(), tap(7).getComponent().getClassName());

        // Row 1 starts no activity; it switches MainActivity's ViewPager. The pager is set to page
        // 2 first so that the move to page 0 can be seen.
        ViewPager pager = main.findViewById(R.id.mViewPager);
        pager.setCurrentItem(2);
        assertNull(tap(1));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void routingTakesANumberTypeAndUnknownTypesOnlyMarkRead() {
        openMessages();
        // The message at index 6 is copied from the backend data, and xiaoxiCellClick is called
        // directly. That lets ms_type be an Integer 5, which must still route to FukuandanActivity
        // just like the text form.
        HashMap<String, Object> bill = new HashMap<>(backend.data().getJSONArray("messages").getJSONObject(6));
        bill.put("ms_type", 5);
        f.xiaoxiCellClick(bill);
        assertEquals(FukuandanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        HashMap<String, Object> other = new HashMap<>(backend.data().getJSONArray("messages").getJSONObject(2));
        // With ms_subtype "3", and then with ms_type "9", the message starts nothing. All three
        // direct clicks still send a read mark, which is why the test waits for three xiaoxibjyd
        // requests.
        other.put("ms_subtype", "3");
        f.xiaoxiCellClick(other);
        other.put("ms_type", "9");
        f.xiaoxiCellClick(other);
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor("read marks", () -> backend.requests("/xbsjb/xiaoxibjyd").size() == 3);
    }
}
