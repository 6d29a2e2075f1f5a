/*
 * Checks the launch screen's routing. The first launch goes to GuideActivity, and later launches
 * go to MainActivity after a wait of roughly three seconds. Once MainActivity has stored an ad,
 * the screen shows it with a countdown; skipping, tapping the ad or letting the countdown end each
 * start MainActivity. Each test keeps its screen in splash so the @After hook can cancel that
 * screen's timer. The ad tests first run one full launch so the ad is in ADBean before the screen
 * under test starts.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.obean.ADBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    private SplashActivity splash;

    @After
    public void stopCountdown() {
        // Cancels the screen's timer so it cannot tick into the next test.
        if (splash != null) splash.timer.cancel();
    }

    /** The first launch (through the guide), then MainActivity stores the ad from getads. */
    private void launchOnceWithAd() {
        assertEquals(GuideActivity.class.getName(), nextStarted(start(SplashActivity.class)).getComponent().getClassName());
        startMain();
        waitFor("the ad stored", () -> ADBean.getInstance(app).getHaveAD());
        takeStarted();
    }

    @Test
    public void firstLaunchOpensGuideLaterLaunchOpensMainAfterTheWait() {
        SplashActivity first = start(SplashActivity.class);
        assertEquals(GuideActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        splash = start(SplashActivity.class);
        // Nothing has started after 2900 ms, but MainActivity has started after 3100 ms, so the
        // wait ends between the two.
        idleFor(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(View.GONE, view(splash, R.id.splan_adview_button).getVisibility());
        idleFor(200);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void adCountsDownAndSkipOpensMainAndTheCountdownEndsWithTheScreen() throws InterruptedException {
        launchOnceWithAd();
        // Built through a controller so the test can destroy the screen later and check that the
        // countdown stops.
        ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        splash = screen.get();
        assertEquals(View.VISIBLE, view(splash, R.id.splan_adview_button).getVisibility());
        TextView count = view(splash, R.id.splan_adview_text);
        waitFor("the countdown", () -> count.getVisibility() == View.VISIBLE);
        int n = Integer.parseInt(count.getText().toString());
        // The number is read only after waiting for the countdown to appear, so any value from 2
        // to 4 is accepted.
        assertTrue("countdown " + n, n >= 2 && n <= 4);
        assertNull(shadowOf(splash).getNextStartedActivity());

        view(splash, R.id.splan_skip_button).performClick();
        Intent next = started(MainActivity.class);
        // Skipping passes no ad flag, so MainActivity reads 0; tapping the ad passes 999 instead.
        assertEquals(0, next.getIntExtra("ad_flag_ssss", 0));
        assertTrue(splash.isFinishing());

        // After destroy, the text is read, then read again 1.5 s later; equal values show that the
        // timer no longer updates the view.
        screen.pause().stop().destroy();
        idle();
        String left = count.getText().toString();
        Thread.sleep(1500);
        idle();
        assertEquals(left, count.getText().toString());
    }

    @Test
    public void countdownEndOpensMain() {
        // An ad_during of 2 keeps the countdown short; its last shown value is 1 when MainActivity
        // starts.
        backend.data().getJSONArray("ads").getJSONObject(0).put("ad_during", "2");
        launchOnceWithAd();
        splash = start(SplashActivity.class);
        TextView count = view(splash, R.id.splan_adview_text);
        started(MainActivity.class);
        assertEquals("1", count.getText().toString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappingTheAdOpensMainThenTheAdPage() {
        launchOnceWithAd();
        splash = start(SplashActivity.class);
        view(splash, R.id.splan_adview_button).performClick();
        Intent main = started(MainActivity.class);
        assertEquals(999, main.getIntExtra("ad_flag_ssss", 0));

        // Passing the splash's intent into MainActivity lets it act on the 999 flag and open the
        // ad's page.
        startMain(main);
        Intent web = started(WebViewActivity.class);
        HashMap map = (HashMap) web.getSerializableExtra("znMap");
        assertEquals("夏季接单季", map.get("title"));
        assertEquals("http://www.shopapp.example/huodong/xiaji", map.get("url"));
    }
}
