/*
 * Exercises ShoucangFragment's list of collected projects. It asks /xbsjb2/sclist2 when opened,
 * shows each project with the collected icon, pages by ten, and ends its refresh when the request
 * fails. open() keeps the refresh view and its RecyclerView in fields and waits for the first
 * request before the test acts.
 */
package com.privirix.androidsjb.fragment;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShoucangFragmentTest extends AppTest {

    private CustomRefreshView refresh;
    private RecyclerView rv;

    private void open() {
        refresh = fragment(start(MainActivity.class), ShoucangFragment.class).getView().findViewById(R.id.shoucang_recyview);
        rv = refresh.getRecyclerView();
        // Waiting for exactly one request means the first load has been sent before the refresh
        // below starts another.
        waitFor("favourites asked", () -> backend.requests("/xbsjb2/sclist2").size() == 1);
    }

    @Test
    public void collectedProjectsListPageAndRefresh() {
        login(MERCHANT);
        open();
        waitFor("one favourite", () -> rv.getAdapter().getItemCount() == 1);
        assertEquals("广州·海珠区", text(row(rv, 0), R.id.xm_cell_lgcity));
        ImageView flag = row(rv, 0).findViewById(R.id.xm_cell_collect_flag);
        assertEquals(R.mipmap.xshoucan1, shadowOf(flag.getDrawable()).getCreatedFromResId());

        JSONArray collects = backend.data().getJSONObject("users").getJSONObject(MERCHANT).getJSONArray("collects");
        // Adds ten more keys, XM2406005 through XM2406014, to MERCHANT's collects. With the one
        // already there that makes 11: a full first page of 10 and a second page of 1.
        for (int i = 5; i <= 14; i++) collects.add(String.format("XM24060%02d", i));
        refresh.setRefreshing(true);
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        assertEquals("南京·鼓楼区", text(row(rv, 1), R.id.xm_cell_lgcity));
        // Binding row 9, the last one on the first page, is what leads to the page 2 request.
        row(rv, 9);
        waitFor("second page", () -> rv.getAdapter().getItemCount() == 11);
        assertEquals("广州·白云区", text(row(rv, 10), R.id.xm_cell_lgcity));

        System.setProperty("https.proxyPort", "1"); // the network is down
        refresh.setRefreshing(true);
        // The RecyclerView's SwipeRefreshLayout parent must stop refreshing after the failed
        // request.
        waitFor("a failed refresh ends", () -> !((SwipeRefreshLayout) rv.getParent()).isRefreshing());
    }
}
