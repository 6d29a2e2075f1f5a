/*
 * Follows a push message through YouMengPushIntentService and MyNotificationService to the posted
 * notification, then checks what opening or dismissing it does. push builds the body with the
 * given msg_id and extra, runs the first service and takes the service Intent it started. It runs
 * MyNotificationService with that Intent and returns the one notification posted. mainFrom fires
 * the content intent and expects MainActivity to be started with FLAG_ACTIVITY_NEW_TASK. The tests
 * hand that Intent to startMain and then look for the activity MainActivity opened from it.
 */
package com.privirix.androidsjb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.privirix.androidsjb.activity.XmXiangqingActivity;
import com.umeng.message.UTrack;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YouMengPushIntentServiceTest extends AppTest {

    /** The push arrives, the notification service runs; returns the posted notification. */
    private Notification push(String msgId, String extra) {
        // The body's custom field is empty and after_open is go_custom. The routing data travels
        // in extra, where ms_type picks the target screen.
        String body = "{\"msg_id\":\"" + msgId + "\",\"body\":{\"title\":\"新消息\",\"text\":\"您有一条新通知\",\"ticker\":\"新消息\","
                + "\"after_open\":\"go_custom\",\"custom\":\"\"},\"extra\":" + extra + "}";
        Robolectric.buildService(YouMengPushIntentService.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
        Intent service = shadowOf(app).getNextStartedService();
        // The push service does not show anything itself; it must hand the message on to
        // MyNotificationService.
        assertEquals(MyNotificationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MyNotificationService.class, service).create().startCommand(0, 1);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One push must post exactly one notification.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static Intent mainFrom(Notification n) throws Exception {
        n.contentIntent.send();
        Intent main = started(MainActivity.class);
        // The flag is masked out of the full flag set, so other flags may be present too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return main;
    }

    @Test
    public void webPageMessageShowsAndOpensItsPage() throws Exception {
        Notification n = push("m1", "{\"ms_type\":\"4\",\"gd_title\":\"接单攻略\",\"gd_url\":\"http://www.shopapp.example/xbsjb2/gonglue\"}");
        // The notification uses a custom RemoteViews layout. Applying it inflates real views, so
        // its title and text can be read.
        View content = n.contentView.apply(app, null);
        assertEquals("新消息", text(content, R.id.notice_layout_title));
        assertEquals("您有一条新通知", text(content, R.id.notice_layout_text));

        Intent main = mainFrom(n);
        // Opening the notification is tracked as a click for that msg_id before MainActivity is
        // started.
        assertTrue(UTrack.getInstance(app).getTrackedEvents().contains("click m1"));
        startMain(main);
        Intent web = started(WebViewActivity.class);
        HashMap map = (HashMap) web.getSerializableExtra("znMap");
        assertEquals("接单攻略", map.get("title"));
        assertEquals("http://www.shopapp.example/xbsjb2/gonglue", map.get("url"));
    }

    @Test
    public void projectMessageOpensTheProjectForALoggedInUser() throws Exception {
        login();
        // ms_type "3" opens a project, which needs a logged-in user. The key must reach
        // XmXiangqingActivity inside the "xmdata" map.
        Notification n = push("m2", "{\"ms_type\":\"3\",\"key\":\"XM2406001\",\"bq_img2\":\"\",\"dianhua_rsa\":\"RSA0079190001\"}");
        Intent main = mainFrom(n);
        startMain(main);
        Intent details = started(XmXiangqingActivity.class);
        assertEquals("XM2406001", ((HashMap) details.getSerializableExtra("xmdata")).get("key"));
    }

    @Test
    public void dismissalIsTrackedAndOpensNothing() throws Exception {
        Notification n = push("m3", "{\"ms_type\":\"4\",\"gd_title\":\"接单攻略\",\"gd_url\":\"http://www.shopapp.example/xbsjb2/gonglue\"}");
        // Dismissing fires deleteIntent instead of contentIntent. It must be tracked as a dismiss,
        // with no click and no activity started.
        n.deleteIntent.send();
        idle();
        assertTrue(UTrack.getInstance(app).getTrackedEvents().contains("dismiss m3"));
        assertFalse(UTrack.getInstance(app).getTrackedEvents().contains("click m3"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
