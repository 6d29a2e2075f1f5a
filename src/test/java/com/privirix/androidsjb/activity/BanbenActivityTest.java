/*
 * Robolectric tests feed BanbenActivity a version message under "map" and check its title and the
 * page its WebView loads. They also check whether the update button shows, and that tapping it
 * opens the download with ACTION_VIEW.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BanbenActivityTest extends AppTest {

    private BanbenActivity open(HashMap<String, Object> map) {
        return start(BanbenActivity.class, new Intent(app, BanbenActivity.class).putExtra("map", map));
    }

    private HashMap<String, Object> versionMessage() {
        // Copies message 7 into a new map, so a test can change fields such as vs_number without
        // altering the backend's data.
        return new HashMap<>(backend.data().getJSONArray("messages").getJSONObject(7));
    }

    @Test
    public void newerVersionShowsThePageAndAnUpdateButtonToTheDownload() {
        BanbenActivity a = open(versionMessage());
        assertEquals("版本更新", text(a, R.id.navigation_title));
        assertEquals("http://www.shopapp.example/xbsjb/banben?v=2.4.0", shadowOf((WebView) view(a, R.id.banben_webview)).getLastLoadedUrl());
        TextView button = view(a, R.id.banben_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://www.shopapp.example/download/sjb_android.apk", next.getDataString());
    }

    @Test
    public void theInstalledVersionShowsNoUpdateButton() {
        HashMap<String, Object> map = versionMessage();
        // The only change from the message used above is vs_number, so hiding the button follows
        // from that field alone.
        map.put("vs_number", "2.3.1");
        BanbenActivity a = open(map);
        assertEquals(View.GONE, view(a, R.id.banben_button).getVisibility());
    }
}
