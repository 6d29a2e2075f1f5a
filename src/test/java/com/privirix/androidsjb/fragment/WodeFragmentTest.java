/*
 * Exercises WodeFragment, whose list holds one row with the user's texts, a banner, and cells that
 * open other pages. openMe logs in, opens MainActivity, binds that row and clears activities
 * already started, so the intent tap() returns belongs to that tap. assertWeb checks a
 * WebViewActivity intent's znMap title and url.
 */
package com.privirix.androidsjb.fragment;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.RuzhuViewActivity;
import com.privirix.androidsjb.activity.ShezhiActivity;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.youth.banner.Banner;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WodeFragmentTest extends AppTest {

    private MainActivity main;
    private View page;

    private void openMe() {
        login();
        main = start(MainActivity.class);
        page = row(((CustomRefreshView) fragment(main, WodeFragment.class).getView().findViewById(R.id.wode_recyview)).getRecyclerView(), 0);
        // Activities started while opening are taken here, so getNextStartedActivity in tap() only
        // sees the tapped view's intent.
        takeStarted();
    }

    private String text(int id) {
        return text(page, id);
    }

    /**
     * Idling after the click lets posted work run before reading the next started intent, which is
     * null if the click started nothing.
     */
    private Intent tap(View v) {
        v.performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertWeb(Intent intent, String title, String url) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Map zn = (Map) intent.getSerializableExtra("znMap");
        assertEquals(title, zn.get("title"));
        assertEquals(url, zn.get("url"));
    }

    @Test
    public void showsTheUsersTextsAndTheBannerOpensItsPage() {
        openMe();
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****0001", text(R.id.wode_cell_text10));
        assertEquals("实名认证：未认证", text(R.id.wode_cell_text11));
        assertEquals("商家入驻：未入驻", text(R.id.wode_cell_text12));
        assertEquals("0", text(R.id.wode_cell_text21));
        assertEquals("未读消息 12 条", text(R.id.wode_cell_text22));
        // The Banner's first child is its ViewPager, which holds two slides; tapping the second
        // opens its page.
        ViewPager banner = (ViewPager) ((Banner) page.findViewById(R.id.wode_cell_banner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        assertWeb(tap(banner.getChildAt(1)), "接单技巧分享", "http://www.shopapp.example/xbsjb/jiqiao");
    }

    @Test
    public void cellsAndContactsGoWhereTheySay() {
        openMe();
        assertEquals(RuzhuViewActivity.class.getName(), tap(page.findViewById(R.id.wode_cell_1)).getComponent().getClassName());
        assertWeb(tap(page.findViewById(R.id.wode_cell_3)), "关于我们", "https://www.app-vendor.example/xbsjb/sjbgywm");
        assertEquals(ShezhiActivity.class.getName(), tap(page.findViewById(R.id.wode_cell_4)).getComponent().getClassName());
        // The phone cell starts ACTION_DIAL with a tel: URI, which opens the dialer instead of
        // placing a call.
        Intent dial = tap(page.findViewById(R.id.wode_cell_dianhua));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        assertWeb(tap(page.findViewById(R.id.wode_cell_weixin)), "关注公众号", "http://www.shopapp.example/xbsjb/gongzhonghao");

        // The pager is moved to 4 first, so cell 2 is seen switching it to 1 instead of leaving it
        // unchanged.
        ViewPager pager = main.findViewById(R.id.mViewPager);
        pager.setCurrentItem(4);
        tap(page.findViewById(R.id.wode_cell_2));
        assertEquals(1, pager.getCurrentItem());
    }
}
