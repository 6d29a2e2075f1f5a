/*
 * Exercises ShangjiaPagerFragment, a category page of merchant rows loaded from LIST one page at a
 * time, under a header with a banner and sub-category buttons. Each request carries dl_id, pageNow
 * and xl_id. requests(dlId) keeps one category's requests so their order and parameters can be
 * checked. The tests cover row, picture, banner and shop taps; paging on scroll; refresh
 * restarting at page one; an empty category; a refused page being asked again; a failed refresh
 * ending; and rebound rows keeping only their own pictures and tags.
 */
package com.privirix.androidsjb.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.FbCellXiangqingActivity;
import com.privirix.androidsjb.activity.FbImageXqActivity;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ShangjiaPagerFragmentTest extends AppTest {
    private static final String LIST = "/sjb3fb/getsubfabulist";

    /**
     * Every test starts from the merchants screen, logged in as PHONE, with category "1" showing
     * its first page of 10 rows.
     */
    private MainActivity firstPage() {
        MainActivity main = openMerchants(PHONE);
        waitFor("first page", () -> rows(main, "1") == 10);
        return main;
    }

    /**
     * Keeps only the requests whose dl_id matches, in the order they were sent, so index 0 is the
     * category's first page request.
     */
    private List<JSONObject> requests(String dlId) {
        List<JSONObject> all = backend.requests(LIST);
        all.removeIf(r -> !dlId.equals(r.getString("dl_id")));
        return all;
    }

    @Test
    public void headerAndRowsShowAndOpenTheirPages() {
        MainActivity main = firstPage();
        SwipeRecyclerView list = list(page(main, "1"));
        // Position -1 is used here for the header view above the first row.
        View header = row(list, -1);
        ViewPager slides = (ViewPager) ((ViewGroup) header.findViewById(R.id.hd_vpager_cell_banner)).getChildAt(0);
        assertEquals(2, slides.getAdapter().getCount());
        for (String b : new String[]{"全部", "全包装修", "半包装修", "局部翻新"}) assertNotNull(b, find(header, b));

        View first = row(list, 0);
        assertEquals("广州匠心装饰工程有限公司", text(first, R.id.ruzhu_cell_name_text));
        assertEquals("全包装修", text(first, R.id.ruzhu_cell_type_text));
        assertEquals("广东 广州 天河区体育西路103号", text(first, R.id.ruzhu_cell_chengshi_text));
        assertNotNull(find(((ViewGroup) first.findViewById(R.id.ruzhu_cell_horo_liner_view)).getChildAt(0), "现代简约三居"));
        // Tapping the first row's first picture opens FbImageXqActivity with the picture map
        // (al_id 2001) in "tpMap" and the merchant map in "dlMap".
        Intent image = tapRow(main, 0, 0);
        assertEquals(FbImageXqActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(2001, ((Map) image.getSerializableExtra("tpMap")).get("al_id"));
        assertEquals("广州匠心装饰工程有限公司", ((Map) image.getSerializableExtra("dlMap")).get("fb_rzname"));

        row(list, -1);
        slides.setCurrentItem(1);
        idle();
        // After the pager moves to slide 1, tapping that slide opens WebViewActivity. Starting
        // that activity with the same intent shows the slide's title in its navigation bar.
        slides.getChildAt(1).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.shopapp.example/huodong/ruzhuyouhui", ((Map) web.getSerializableExtra("znMap")).get("url"));
        assertEquals("装修公司入驻优惠", text(start(WebViewActivity.class, web).getWindow().getDecorView(), R.id.navigation_title));

        // A sub-category button asks category "1" again with xl_id "3", and its three matching
        // rows replace the list.
        find(header, "局部翻新").performClick();
        waitFor("filtered rows", () -> rows(main, "1") == 3);
        assertEquals("3", requests("1").get(requests("1").size() - 1).getString("xl_id"));
        assertEquals("温州欧风翻新", text(row(list, 2), R.id.ruzhu_cell_name_text));
        // Tapping the whole row rather than a picture opens FbCellXiangqingActivity; its "map"
        // extra carries the merchant's type and dl_sjflag.
        Intent shop = tapRow(main, 0, -1);
        assertEquals(FbCellXiangqingActivity.class.getName(), shop.getComponent().getClassName());
        Map map = (Map) shop.getSerializableExtra("map");
        assertEquals("南京老房翻新工作室", map.get("fb_rzname"));
        assertEquals("局部翻新", map.get("np_type"));
        assertEquals("1", map.get("dl_sjflag"));
    }

    @Test
    public void scrollingToTheEndLoadsMoreRefreshStartsOverAndAnEmptyCategoryShowsItsView() {
        MainActivity main = firstPage();
        ShangjiaPagerFragment page = page(main, "1");
        SwipeRecyclerView list = list(page);
        // Scrolling to the last row asks for page 2. Ten rows plus two makes 12, so page 2 is
        // short.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(2000);
        waitFor("second page", () -> rows(main, "1") == 12);
        // The second request for category "1" carries pageNow 2.
        assertEquals(2, requests("1").get(1).getIntValue("pageNow"));
        assertEquals("温州欧风翻新", text(row(list, 11), R.id.ruzhu_cell_name_text));
        row(list, 0);
        // Scrolling to the end again after the short page must not ask for page 3; the count of 3
        // requests after the refresh proves it.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(2000);

        // onRefresh restarts at page 1 and replaces the 12 rows with 10. The log then holds page
        // 1, page 2 and page 1 again.
        page.onRefresh();
        waitFor("first page again", () -> rows(main, "1") == 10);
        assertEquals("no page after the short one", 3, requests("1").size());
        assertEquals(1, requests("1").get(requests("1").size() - 1).getIntValue("pageNow"));

        // Category "4" has no rows, so its page shows the error view. Tapping that view's image
        // asks the same category again, from page 1.
        find(view(main, R.id.sjrz_magic_indicator), "装修服务").performClick();
        waitFor("empty view", () -> page(main, "4") != null
                && page(main, "4").getView().findViewById(R.id.rzpager_refresh_net_error_view).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(main, "4"));
        page(main, "4").getView().findViewById(R.id.rzpager_refresh_net_error_img).performClick();
        waitFor("asked again", () -> requests("4").size() == 2);
        assertEquals(1, requests("4").get(1).getIntValue("pageNow"));
    }

    @Test
    public void aRefusedPageIsAskedAgainAndAFailedRefreshEnds() {
        MainActivity main = firstPage();
        ShangjiaPagerFragment page = page(main, "1");
        SwipeRecyclerView list = list(page);
        JSONArray merchants = backend.data().getJSONArray("merchants");
        merchants.add(new JSONObject()); // the server answers 500 while it is there
        // The scroll asks for page 2, which is refused, so the rows stay at 10 and two requests
        // are logged.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idleFor(2000);
        waitFor("page 2 refused", () -> requests("1").size() == 2);
        // Once the extra entry is gone, each retry scrolls back to the top and then to the end so
        // the load-more fires again. The refused page did not advance pageNow, so page 2 is asked
        // again and arrives.
        merchants.remove(merchants.size() - 1);
        waitFor("page 2 asked again", () -> {
            row(list, 0);
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            idleFor(1000);
            return rows(main, "1") == 12;
        });

        System.setProperty("https.proxyPort", "1"); // the network is down
        // Refreshing is switched on by hand so the check below shows a failed refresh turns the
        // spinner off again.
        SwipeRefreshLayout pull = page.getView().findViewById(R.id.rzpager_refresh_layout);
        pull.setRefreshing(true);
        page.onRefresh();
        waitFor("a failed refresh ends", () -> !pull.isRefreshing());
    }

    @Test
    public void reboundRowsShowOnlyTheirOwnPicturesAndTags() {
        MainActivity main = firstPage();
        ShangjiaPagerFragment page = page(main, "1");
        SwipeRecyclerView list = list(page);
        page.onRefresh();
        // After a reload, pageNow is 2: it holds the next page to ask for, not the one just
        // loaded.
        waitFor("page reloaded", () -> page.pageNow == 2);
        View first = row(list, 0);
        // The first row has 3 pictures and the last row has 2, each with 8 tag cells. After a
        // reload each rebound row shows its own counts instead of adding to views left from its
        // earlier binding.
        assertEquals(3, ((LinearLayout) first.findViewById(R.id.ruzhu_cell_horo_liner_view)).getChildCount());
        assertEquals(8, ((GridLayout) first.findViewById(R.id.ruzhu_cell_gridlayout)).getChildCount());
        View last = row(list, 9);
        assertEquals("珠海海湾装饰", text(last, R.id.ruzhu_cell_name_text));
        assertEquals(2, ((LinearLayout) last.findViewById(R.id.ruzhu_cell_horo_liner_view)).getChildCount());
        assertEquals(8, ((GridLayout) last.findViewById(R.id.ruzhu_cell_gridlayout)).getChildCount());
    }
}
