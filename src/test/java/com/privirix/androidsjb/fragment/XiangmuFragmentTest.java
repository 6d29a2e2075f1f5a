/*
 * Exercises XiangmuFragment, the project list screen. Pages come from /xbsjb2/gplist2, and a count
 * of new projects is flashed briefly. Four filter buttons send their choices as type1 to type4,
 * and the header and buttons follow the server's upnum data. The tests also cover bar buttons
 * opening help and guide pages, a promo popup and the agreement dialog. open() starts MainActivity
 * and keeps the fragment and its list; lastList returns the newest list request so its parameters
 * can be checked.
 */
package com.privirix.androidsjb.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.BanZhuActivity;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.privirix.androidsjb.dialogs.TanchuangDialog;
import com.privirix.androidsjb.dialogs.XieyiDialog;
import com.privirix.androidsjb.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;

public class XiangmuFragmentTest extends AppTest {

    private MainActivity main;
    private XiangmuFragment f;
    private RecyclerView rv;

    private void open() {
        main = start(MainActivity.class);
        f = fragment(main, XiangmuFragment.class);
        rv = projects(main);
    }

    private View v(int id) {
        return f.getView().findViewById(id);
    }

    private String city(int pos) {
        return text(row(rv, pos), R.id.xm_cell_lgcity);
    }

    private JSONObject lastList() {
        List<JSONObject> r = backend.requests("/xbsjb2/gplist2");
        return r.get(r.size() - 1);
    }

    /**
     * requests is the total number of list requests so far, not a delta, so each call passes one
     * more than the last; picks are the positions chosen in the picker the button opens.
     */
    private void filter(int button, int requests, int rows, int... picks) {
        v(button).performClick();
        if (picks.length > 0) pick(picks);
        waitFor("list request " + requests, () -> backend.requests("/xbsjb2/gplist2").size() == requests);
        waitFor(rows + " rows", () -> rv.getAdapter().getItemCount() == rows);
    }

    @Test
    public void pagesLoadMoreRefreshAndFlashNewCount() {
        login();
        open();
        assertEquals("广州·天河区", city(0));
        // The flash text reports 3 new projects and is gone after about 3 seconds.
        waitFor("flash text", () -> v(R.id.xiangmu_flush).getVisibility() == View.VISIBLE);
        assertEquals("为您更新了3个今日新项目", text(f.getView(), R.id.xiangmu_flush));
        idleFor(3000);
        assertEquals(View.GONE, v(R.id.xiangmu_flush).getVisibility());

        // Binding row 9 asks for page 2. That request's pageNow is the string "2", and 10 rows
        // plus 4 makes 14.
        city(9);
        waitFor("second page", () -> rv.getAdapter().getItemCount() == 14);
        assertEquals("2", lastList().getString("pageNow"));
        assertEquals("广州·白云区", city(13));
        // Scrolling up by 300 pixels shows the select header.
        rv.scrollBy(0, -300);
        assertEquals("header shows scrolling up", View.VISIBLE, v(R.id.xiangmu_selectheader).getVisibility());

        ((CustomRefreshView) v(R.id.xiangmu_recyview)).setRefreshing(true);
        // A refresh is the third list request; it asks page 1 again and leaves 10 rows.
        waitFor("one page again", () -> backend.requests("/xbsjb2/gplist2").size() == 3 && rv.getAdapter().getItemCount() == 10);
        assertEquals("1", lastList().getString("pageNow"));

        System.setProperty("https.proxyPort", "1"); // the network is down
        ((CustomRefreshView) v(R.id.xiangmu_recyview)).setRefreshing(true);
        waitFor("a failed refresh ends", () -> !((SwipeRefreshLayout) rv.getParent()).isRefreshing());
    }

    @Test
    public void filtersNarrowTheListAndResetClearsThem() {
        open();
        // Picking positions 0 and 0 in the city picker sends type1 "广州" and leaves 4 rows. Each
        // later filter narrows further, to 3 rows and then 2.
        filter(R.id.xiangmu_button1, 2, 4, 0, 0);
        assertEquals("广州", lastList().getString("type1"));
        filter(R.id.xiangmu_button2, 3, 3, 1);
        filter(R.id.xiangmu_button3, 4, 2, 2);
        assertEquals("广州·海珠区", city(0));
        assertEquals("七天内", text(f.getView(), R.id.xiangmu_type3));
        // The picker is shown directly, and position 3 leaves no rows. That request carries the
        // second, third and fourth choices together.
        f.xuqiuPicker.show();
        pick(3);
        waitFor("no rows", () -> find(v(R.id.xiangmu_recyview), "暂无数据") != null);
        JSONObject q = lastList();
        assertEquals("一般项目 七天内 已结束", q.getString("type2") + " " + q.getString("type3") + " " + q.getString("type4"));

        // Button 4 resets every filter: it is the sixth request, all four types are empty, and the
        // city label returns to its default.
        filter(R.id.xiangmu_button4, 6, 10);
        q = lastList();
        assertEquals("", q.getString("type1") + q.getString("type2") + q.getString("type3") + q.getString("type4"));
        assertEquals("全部城市", text(f.getView(), R.id.xiangmu_type1));
    }

    @Test
    public void headerAndButtonsFollowTheServerAndBarsOpenPages() {
        // showButton4 "0" makes button 4 INVISIBLE, so it still takes its space; showSelectView
        // "0" makes the header GONE.
        backend.data().getJSONObject("upnum").put("showButton4", "0");
        backend.data().getJSONObject("upnum").put("showSelectView", "0");
        open();
        waitFor("button 4 hidden", () -> v(R.id.xiangmu_button4).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, v(R.id.xiangmu_button1).getVisibility());
        assertEquals(View.GONE, v(R.id.xiangmu_selectheader).getVisibility());

        v(R.id.left_bar).performClick();
        assertEquals("1", started(BanZhuActivity.class).getStringExtra("viewTagIndex"));
        // The right bar shows only once its icon data has arrived, and it then opens the guide
        // page.
        waitFor("right bar icon", () -> v(R.id.right_bar).getVisibility() == View.VISIBLE);
        v(R.id.right_bar).performClick();
        HashMap web = (HashMap) started(WebViewActivity.class).getSerializableExtra("znMap");
        assertEquals("接单攻略", web.get("title"));
        assertEquals("http://www.shopapp.example/xbsjb2/gonglue", web.get("url"));
    }

    @Test
    public void cityFilterWithoutTheCityListDoesNothing() {
        // With the network down, the city list never arrives, so button 1 does nothing and
        // chengshiPicker stays null.
        System.setProperty("https.proxyPort", "1"); // the network is down
        main = start(MainActivity.class);
        f = fragment(main, XiangmuFragment.class);
        v(R.id.xiangmu_button1).performClick();
        idle();
        assertNull(f.chengshiPicker);
    }

    @Test
    public void promoPopupDueAfterTheScreenIsGoneStaysAway() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        f = fragment(c.get(), XiangmuFragment.class);
        // tanchImg is set when the popup is planned. Destroying the activity before its delay runs
        // out must keep the popup from showing, even after 5 seconds.
        waitFor("popup planned", () -> f.tanchImg != null);
        c.pause().stop().destroy();
        idleFor(5000);
        assertNull(showing(TanchuangDialog.class));
    }

    @Test
    public void agreementDialogShowsUntilAgreed() {
        // With the agreement flag cleared, MainActivity shows XieyiDialog; agreeing closes it and
        // stores the flag as true.
        UserUtils.setUserAgreeXy(app, false);
        main = start(MainActivity.class);
        idle();
        XieyiDialog dialog = dialog(XieyiDialog.class);
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.xieyi_text).contains("《隐私保护协议》"));
        dialog.findViewById(R.id.xieyi_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(UserUtils.getUserAgreeXy(app));
    }
}
