/*
 * Robolectric tests drive MainActivity against the backend inherited from AppTest. They check how
 * its tabs, red dots, popups, hint overlay and push extras react to login state and to EventBus
 * messages. Each test starts the screen and lets the looper run through idle and waitFor calls. It
 * then reads views, started intents and the requests the backend recorded. The last test routes
 * the app's HTTP traffic through a local relay that holds every reply until the activity is
 * destroyed.
 */
package com.privirix.androidsjb;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.privirix.androidsjb.activity.Denglu1Activity;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.privirix.androidsjb.activity.XmXiangqingActivity;
import com.privirix.androidsjb.dialogs.BanbenDialog;
import com.privirix.androidsjb.dialogs.TanchuangDialog;
import com.privirix.androidsjb.obean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MainActivityTest extends AppTest {

    /**
     * True only when the tab's descendant tagged "point" is VISIBLE; INVISIBLE and GONE both count
     * as hidden.
     */
    private static boolean dotShown(MainActivity main, int tabId) {
        return main.findViewById(tabId).findViewWithTag("point").getVisibility() == View.VISIBLE;
    }

    @Test
    public void loggedOutTabsSendToLoginAndBackToProjects() {
        MainActivity main = startMain();
        ViewPager pager = view(main, R.id.mViewPager);
        // Without a login, tabs 2 and 4 each launch the login screen, and after a second of idling
        // the pager must still be on item 0 rather than the tapped page.
        for (int tab : new int[]{R.id.main_tabbar2, R.id.main_tabbar4}) {
            view(main, tab).performClick();
            assertTrue(startedAny(Denglu1Activity.class));
            idleFor(1000);
            assertEquals(0, pager.getCurrentItem());
        }
    }

    @Test
    public void loggedInTabsStayAndEventsSwitchTabs() {
        login();
        MainActivity main = startMain();
        ViewPager pager = view(main, R.id.mViewPager);
        view(main, R.id.main_tabbar4).performClick();
        idleFor(1000);
        assertEquals(4, pager.getCurrentItem());
        assertFalse(startedAny(Denglu1Activity.class));

        // The pager is read right after each post, so the switch to item 1 for "type_9" and to
        // item 0 for "type_8" must happen inside the post call itself.
        EventBus.getDefault().post(new MessageEvent("type_9"));
        assertEquals(1, pager.getCurrentItem());
        EventBus.getDefault().post(new MessageEvent("type_8"));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void redDotsFollowTagHongdianAndTypeVersionAsksAgain() {
        MainActivity main = startMain();
        // The projects dot shows even while logged out, whereas the messages dot stays hidden
        // until after login.
        waitFor("the projects dot", () -> dotShown(main, R.id.main_tabbar0));
        idle();
        assertFalse(dotShown(main, R.id.main_tabbar2));

        login(MERCHANT);
        EventBus.getDefault().post(new MessageEvent("type_version"));
        waitFor("the messages dot", () -> dotShown(main, R.id.main_tabbar2));
        assertTrue(dotShown(main, R.id.main_tabbar0));
        // The repeated version request made after "type_version" must carry the merchant's phone,
        // not only the first logged-out one.
        assertTrue(backend.requests("/xbsjb/apphthqbanben").stream().anyMatch(p -> MERCHANT.equals(p.getString("phone"))));
    }

    @Test
    public void promoPopupOpensItsPageAndTheAdButtonReopensIt() {
        MainActivity main = startMain();
        View adButton = view(main, R.id.xiangmu_button_guanggao);
        waitFor("the ad button", () -> adButton.getVisibility() == View.VISIBLE);
        // Each poll idles a second before looking, giving a delayed popup time to show.
        waitFor("the promo popup", () -> {
            idleFor(1000);
            return showing(TanchuangDialog.class) != null;
        });
        Dialog promo = ShadowDialog.getLatestDialog();
        // Tapping the image both starts WebViewActivity with the popup's title and url in "znMap"
        // and dismisses the popup.
        promo.findViewById(R.id.tanchuang_img).performClick();
        HashMap map = (HashMap) started(WebViewActivity.class).getSerializableExtra("znMap");
        assertEquals("新用户福利", map.get("title"));
        assertEquals("http://www.shopapp.example/huodong/xinren", map.get("url"));
        assertFalse(promo.isShowing());

        // The ad button reshows the same dialog object, which is why promo is still the one
        // checked.
        adButton.performClick();
        assertTrue(promo.isShowing());
        promo.findViewById(R.id.tanchuang_close).performClick();
        assertFalse(promo.isShowing());
    }

    @Test
    public void updateDialogReplacesThePromoAndOpensTheDownload() {
        startMain();
        waitFor("the promo popup", () -> {
            idleFor(1000);
            return showing(TanchuangDialog.class) != null;
        });
        Dialog promo = ShadowDialog.getLatestDialog();
        // Raising the backend's latest version and idling a full minute lets the next version
        // check see a newer release; the update dialog then takes the promo's place.
        backend.data().getJSONObject("version").put("latest", "2.4.0");
        idleFor(60000);
        waitFor("the update dialog", () -> showing(BanbenDialog.class) != null);
        assertFalse(promo.isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.banben_update).performClick();
        Intent download = started("the download", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.shopapp.example/download/sjb_android.apk", download.getDataString());
    }

    @Test
    public void hintFrameStepsThroughTheTabsAndCloses() {
        MainActivity main = startMain();
        int[] imgs = {R.id.hmm_def_img1, R.id.hmm_def_img2, R.id.hmm_def_img3, R.id.hmm_def_img4, R.id.hmm_def_img5};
        assertEquals(View.VISIBLE, view(main, R.id.hmm_def_frame).getVisibility());
        // At step k only image k is visible and tapping it moves on, e.g. step 2 shows
        // hmm_def_img3 with the other four GONE; the fifth tap hides the whole frame.
        for (int step = 0; step < 5; step++) {
            for (int i = 0; i < 5; i++) {
                assertEquals("step " + step + " image " + i, i == step ? View.VISIBLE : View.GONE, view(main, imgs[i]).getVisibility());
            }
            view(main, imgs[step]).performClick();
        }
        assertEquals(View.GONE, view(main, R.id.hmm_def_frame).getVisibility());
    }

    @Test
    public void pushedProjectNeedsLogin() {
        // The extras mimic a pushed project: a Bundle under "znMap" holding the ad flag and a
        // "map" with ms_type "3" and a project key; logged out, it must open neither
        // XmXiangqingActivity nor another page.
        HashMap<String, String> map = new HashMap<>();
        map.put("ms_type", "3");
        map.put("key", "XM2406001");
        Bundle bundle = new Bundle();
        bundle.putInt("ad_flag_ssss", 777);
        bundle.putSerializable("map", map);
        MainActivity main = startMain(new Intent(app, MainActivity.class).putExtra("znMap", bundle));
        idle();
        assertFalse(startedAny(XmXiangqingActivity.class));
        assertEquals(0, ((ViewPager) view(main, R.id.mViewPager)).getCurrentItem());
    }

    @Test
    public void leftBeforeItsRepliesThrowsNothing() throws Exception {
        List<Throwable> thrown = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread, including callbacks arriving after the activity is gone,
        // land in thrown; the previous handler is restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        // A slow link: every connection is held until the screen is gone, then forwarded to the stand-in.
        CountDownLatch hold = new CountDownLatch(1);
        AtomicInteger held = new AtomicInteger();
        // Port 0 picks a free loopback port; held counts accepted connections, so the test knows
        // requests are in flight before tearing the screen down.
        ServerSocket link = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                // Closing link in the finally block makes accept throw, which ends this loop and
                // the acceptor thread.
                while (true) {
                    Socket app = link.accept();
                    held.incrementAndGet();
                    new Thread(() -> {
                        try {
                            hold.await();
                            Socket stand = new Socket(InetAddress.getLoopbackAddress(), backend.port());
                            new Thread(() -> pipe(stand, app)).start();
                            pipe(app, stand);
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (IOException ignored) {
            }
        }).start();
        System.setProperty("http.proxyPort", String.valueOf(link.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(link.getLocalPort()));
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            waitFor("the first requests", () -> held.get() > 0);
            // The order matters: the activity is destroyed while its first requests are still
            // held, and only then is the latch released so replies reach a destroyed screen.
            main.pause().stop().destroy();
            hold.countDown();
            // Replies count as done once no thread named "OkHttp http…" is alive; the extra second
            // of idling runs callbacks they posted to the looper.
            waitFor("the replies", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("OkHttp http")));
            idleFor(1000);
            if (!thrown.isEmpty()) fail(held.get() + " requests, thrown: " + thrown);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            link.close();
        }
    }

    /**
     * Copies until from reaches end of stream, then half-closes to so the peer sees end of input
     * while the other direction keeps flowing; an I/O error just ends the copy.
     */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
