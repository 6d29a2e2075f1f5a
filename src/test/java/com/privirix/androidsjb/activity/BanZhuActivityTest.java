/*
 * Robolectric test opening BanZhuActivity on help tabs "1" and "2", checking each tab's title and
 * topic count from the backend, and that tapping a topic starts WebViewActivity with that topic's
 * title and page url.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.widget.ListView;

import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BanZhuActivityTest extends AppTest {

    private BanZhuActivity open(String tab) {
        // The tab index goes in as a String extra; waiting for child views covers topics that
        // arrive only after start.
        BanZhuActivity a = start(BanZhuActivity.class, new Intent(app, BanZhuActivity.class).putExtra("viewTagIndex", tab));
        ListView list = view(a, R.id.banzhu_listview);
        waitFor("topics", () -> list.getChildCount() > 0);
        return a;
    }

    private static String title(BanZhuActivity a) {
        return text(a, R.id.navigation_title);
    }

    @Test
    public void listsTheTopicsOfItsTabAndATopicOpensItsPage() {
        BanZhuActivity projects = open("1");
        assertEquals("接单帮助", title(projects));
        assertEquals(6, ((ListView) view(projects, R.id.banzhu_listview)).getAdapter().getCount());

        BanZhuActivity a = open("2");
        assertEquals("商家帮助", title(a));
        ListView list = view(a, R.id.banzhu_listview);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("入驻费用说明", text(list.getChildAt(1), R.id.bangzhu_cell_text));
        // Position 1 and id 1 pick the second row, the one whose text was just checked.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        HashMap zn = (HashMap) next.getSerializableExtra("znMap");
        assertEquals("入驻费用说明", zn.get("title"));
        assertEquals("http://www.shopapp.example/sjb3fb/bangzhu?id=12", zn.get("url"));
    }
}
