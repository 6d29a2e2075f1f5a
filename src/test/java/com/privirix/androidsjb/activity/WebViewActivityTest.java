/*
 * Exercises WebViewActivity. It reads title and url from the znMap extra, loads the url and asks
 * /xbsjb/fenxiangneirong for share content. When that content includes an icon, it shows a share
 * bar whose dialog sends a webpage to WeChat. WeChat calls are observed by replacing
 * BaseActivity's static wxApiDef with a dynamic proxy that records each sendReq and forwards every
 * call to a real IWXAPI. The @After hook clears that field again, and the link tests call the
 * page's WebViewClient directly with a hand-built request.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewActivityTest extends AppTest {

    /**
     * Static and package-visible so other tests can open a page the same way; builds znMap as a
     * HashMap of title and url, the form WebViewActivity reads.
     */
    static WebViewActivity open(String title, String url) {
        HashMap<String, String> zn = new HashMap<>();
        zn.put("title", title);
        zn.put("url", url);
        return start(WebViewActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("znMap", zn));
    }

    /** The app's WeChat API, with every sendReq recorded before it reaches the SDK. */
    private List<SendMessageToWX.Req> recordWeChat() throws Exception {
        // A real API object is still created so that forwarded calls behave as in the app; only
        // sendReq is intercepted, and it is recorded before forwarding, so it counts even if the
        // SDK then rejects it.
        IWXAPI real = WXAPIFactory.createWXAPI(app, "YOUR_WECHAT_APP_ID", true);
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        setWxApi(Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) args[0]);
            return m.invoke(real, args);
        }));
        return sent;
    }

    private static void setWxApi(Object api) throws Exception {
        // wxApiDef is read by reflection; set(null, ...) works only because the field is static.
        Field f = BaseActivity.class.getDeclaredField("wxApiDef");
        f.setAccessible(true);
        f.set(null, api);
    }

    @After
    public void forgetWeChat() throws Exception {
        // Resets the field so the next test starts without this test's recording proxy.
        setWxApi(null);
    }

    private static boolean override(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An anonymous WebResourceRequest describes a main-frame GET with a gesture to the given
        // url, and the client's answer is returned.
        return client.shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    @Test
    public void showsThePageSetsUpSharingAndSharesToWeChat() throws Exception {
        List<SendMessageToWX.Req> sent = recordWeChat();
        String url = "http://www.shopapp.example/xbsjb/zhushou?id=6";
        WebViewActivity a = open("接单小助手", url);
        assertEquals("接单小助手", text(a, R.id.navigation_title));
        assertEquals(url, shadowOf((WebView) view(a, R.id.ac_webview)).getLastLoadedUrl());
        // imgBitmap being set marks the share icon as downloaded; the share bar is checked only
        // after that.
        waitFor("the share icon", () -> a.imgBitmap != null);
        assertEquals(url, backend.requests("/xbsjb/fenxiangneirong").get(0).getString("shareUrl"));
        assertEquals(View.VISIBLE, view(a, R.id.right_bar).getVisibility());
        assertNotNull(((ImageView) view(a, R.id.right_bar_img)).getDrawable());

        view(a, R.id.right_bar).performClick();
        tapInDialog("取消");
        // Cancel sends nothing; the Moments option sends one request to the timeline scene with
        // the page url and the share texts.
        assertTrue(sent.isEmpty());
        view(a, R.id.right_bar).performClick();
        tapInDialog("朋友圈");
        assertEquals(1, sent.size());
        SendMessageToWX.Req req = sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("装修接单好帮手", req.message.title);
        assertEquals("海量真实装修项目，随时随地接单", req.message.description);
        // thumbData must be non-empty; the icon-less test below shows that nothing is sent without
        // the icon.
        assertTrue(req.message.thumbData.length > 0);
    }

    @Test
    public void telLinksDialAndOtherLinksLoad() {
        WebViewActivity a = open("接单小助手", "http://www.shopapp.example/xbsjb/zhushou?id=6");
        WebView web = view(a, R.id.ac_webview);
        assertTrue(override(web, "tel:400-800-1234"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dashes are dropped before dialing, so tel:400-800-1234 becomes tel:4008001234, and
        // returning true keeps the WebView from loading the link.
        assertEquals("tel:4008001234", dial.getDataString());
        // A url that only contains the letters tel, as /hotel does, returns false and starts
        // nothing, so the page loads it itself.
        assertFalse(override(web, "http://www.shopapp.example/hotel"));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shareSendsNothingWithoutItsIcon() throws Exception {
        List<SendMessageToWX.Req> sent = recordWeChat();
        // A blank sh_icon still fills shareDataMap, but without an icon the share sends nothing.
        backend.data().getJSONObject("share").put("sh_icon", "");
        WebViewActivity a = open("接单小助手", "http://www.shopapp.example/xbsjb/zhushou?id=6");
        waitFor("the share set-up", () -> !a.shareDataMap.isEmpty());
        view(a, R.id.right_bar).performClick();
        tapInDialog("微信好友");
        assertTrue(sent.isEmpty());
    }

    @Test
    public void aboutUsPageHasNoShareBar() {
        WebViewActivity a = open("关于我们", "https://www.shopapp.example/xbsjb/sjbgywm");
        // Waits until the share request is recorded, then idles so its answer is handled before
        // the bar's visibility is read.
        waitFor("the share answer", () -> backend.requests("/xbsjb/fenxiangneirong").size() == 1);
        idle();
        assertEquals(View.GONE, view(a, R.id.right_bar).getVisibility());
    }
}
