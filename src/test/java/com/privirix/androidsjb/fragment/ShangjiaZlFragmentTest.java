/*
 * Exercises ShangjiaZlFragment, the merchants screen with the category tabs and pager, a publish
 * menu opened from the right bar, and a left bar that opens the help page. Which page a menu
 * button opens depends on statusCode, which is read from STATUS for the logged-in user. "0" opens
 * the publish forms, "2" sends every button to the real-name page, and "-1" means no answer yet,
 * so a tap only shows a wait toast and asks again. If categories or the status fail to load, an
 * error view shows until its button retries.
 */
package com.privirix.androidsjb.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.BanZhuActivity;
import com.privirix.androidsjb.activity.Fb1AnliActivity;
import com.privirix.androidsjb.activity.Fb3JiancaiActivity;
import com.privirix.androidsjb.activity.Fb4FuwuActivity;
import com.privirix.androidsjb.activity.RuzhuViewActivity;
import com.privirix.androidsjb.activity.ShimingZhongActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShangjiaZlFragmentTest extends AppTest {
    private static final String STATUS = "/sjb3fb/getyhrzsmzt";

    private static ShangjiaZlFragment zl(MainActivity main) {
        return fragment(main, ShangjiaZlFragment.class);
    }

    /** Opens the publish menu and taps a button: the menu closes; returns the started Intent. */
    private static Intent menu(MainActivity main, int button) {
        view(main, R.id.sjrz_right_bar_img).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.sjrz_magic_bar_view).getVisibility());
        view(main, button).performClick();
        assertEquals(View.GONE, view(main, R.id.sjrz_magic_bar_view).getVisibility());
        // getNextStartedActivity returns null when the tap started nothing, which the retry test
        // relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String cls(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void categoriesAreTabsAndTheSettledMerchantsMenuOpensTheForms() {
        MainActivity main = openMerchants(MERCHANT);
        View tabs = view(main, R.id.sjrz_magic_indicator);
        waitFor("category tabs", () -> find(tabs, "装修服务") != null);
        ViewPager pager = view(main, R.id.sjrz_magic_viewpager);
        // The pager holds one page per category tab, four in all.
        assertEquals(4, pager.getAdapter().getCount());
        for (String name : new String[]{"装修公司", "设计工作室", "建材商家"}) assertNotNull(name, find(tabs, name));

        waitFor("first page", () -> rows(main, "1") == 10);
        // With the menu open, a tap on the first page's banner only closes the menu: it must be
        // GONE and no activity may start.
        view(main, R.id.sjrz_right_bar_img).performClick();
        ViewGroup banner = page(main, "1").getView().findViewById(R.id.hd_vpager_cell_banner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        idle();
        assertEquals("a tap on the page hides the menu", View.GONE, view(main, R.id.sjrz_magic_bar_view).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        find(tabs, "建材商家").performClick();
        // The third tab selects pager index 2.
        assertEquals(2, pager.getCurrentItem());
        // For MERCHANT the status is "0": buttons 1, 3 and 4 open the forms, and button 5 opens
        // RuzhuViewActivity with yiruzhu true.
        waitFor("status code", () -> "0".equals(zl(main).statusCode));
        assertEquals(Fb1AnliActivity.class.getName(), cls(menu(main, R.id.sjrz_magic_bar_button1)));
        assertEquals(Fb3JiancaiActivity.class.getName(), cls(menu(main, R.id.sjrz_magic_bar_button3)));
        assertEquals(Fb4FuwuActivity.class.getName(), cls(menu(main, R.id.sjrz_magic_bar_button4)));
        Intent shop = menu(main, R.id.sjrz_magic_bar_button5);
        assertEquals(RuzhuViewActivity.class.getName(), cls(shop));
        assertTrue(shop.getBooleanExtra("yiruzhu", false));

        // The left bar opens BanZhuActivity with viewTagIndex "2"; the project list screen passes
        // "1".
        view(main, R.id.sjrz_left_bar_img).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(BanZhuActivity.class.getName(), cls(help));
        assertEquals("2", help.getStringExtra("viewTagIndex"));
    }

    @Test
    public void failedLoadsShowTheErrorViewAndTheWaitMessageUntilRetried() {
        JSONObject data = backend.data();
        // Putting "down" in place of the categories and of the PHONE user's entry is expected to
        // make both loads fail. put returns the old categories so they can be restored.
        Object categories = data.put("categories", "down");
        data.getJSONObject("users").put(PHONE, "down");
        MainActivity main = openMerchants(PHONE);
        // The wait includes both status requests, so no failing request is still pending when the
        // data is restored below.
        waitFor("error view and both status requests", () -> view(main, R.id.sj_sy_rl_error_view).getVisibility() == View.VISIBLE
                && backend.requests(STATUS).size() == 2);
        data.put("categories", categories);
        data.getJSONObject("users").remove(PHONE);
        backend.setRealNameStatus(PHONE, "2");

        // The error button reloads the categories; once the tabs appear, the error view is GONE.
        view(main, R.id.sj_sy_rl_error_view_button).performClick();
        waitFor("category tabs", () -> find(view(main, R.id.sjrz_magic_indicator), "装修公司") != null);
        assertEquals(View.GONE, view(main, R.id.sj_sy_rl_error_view).getVisibility());

        // No status has arrived yet, so button 2 starts nothing, shows the wait toast and leads to
        // a third status request.
        assertNull(menu(main, R.id.sjrz_magic_bar_button2));
        waitForToast("请稍后...");
        waitFor("asked again", () -> backend.requests(STATUS).size() == 3);
        waitFor("status code", () -> !"-1".equals(zl(main).statusCode));
        // Once a code other than "-1" is in place, button 2 opens RuzhuViewActivity with yiruzhu
        // false.
        Intent shop = menu(main, R.id.sjrz_magic_bar_button2);
        assertEquals(RuzhuViewActivity.class.getName(), cls(shop));
        assertFalse("approved, not settled in: the entry page with its apply button", shop.getBooleanExtra("yiruzhu", true));
    }

    @Test
    public void withoutRealNameEveryMenuButtonOpensTheRealNamePage() {
        MainActivity main = openMerchants(PHONE);
        // PHONE's status is "2", so buttons 1 and 5 both go to ShimingZhongActivity instead of
        // their forms.
        waitFor("status code", () -> "2".equals(zl(main).statusCode));
        assertEquals(ShimingZhongActivity.class.getName(), cls(menu(main, R.id.sjrz_magic_bar_button1)));
        assertEquals(ShimingZhongActivity.class.getName(), cls(menu(main, R.id.sjrz_magic_bar_button5)));
    }
}
