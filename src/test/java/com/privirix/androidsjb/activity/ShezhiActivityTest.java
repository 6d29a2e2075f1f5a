/*
 * Checks the settings screen. Its first cell clears the cache and confirms with a toast. The next
 * three cells each open WebViewActivity with a fixed title and url in the znMap extra. The logout
 * cell asks for confirmation first, and only on confirm logs out and returns to MainActivity with
 * CLEAR_TOP.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;

import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.utils.UserUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShezhiActivityTest extends AppTest {

    @Test
    public void clearCacheSaysSoAndTheInfoCellsOpenTheirPages() {
        ShezhiActivity a = start(ShezhiActivity.class);
        view(a, R.id.shezhi_cell0).performClick();
        waitForToast("清除缓存成功");
        // The rows pair with cells by index: pages[i] holds the title and url that a click on
        // cells[i] must produce.
        String[][] pages = {{"用户协议", "https://www.shopapp.example/xbsjb/xieyi1"},
                {"隐私保护协议", "https://www.shopapp.example/xbsjb/xieyi2"}, {"关于我们", "https://www.shopapp.example/xbsjb/sjbgywm"}};
        int[] cells = {R.id.shezhi_cell1, R.id.shezhi_cell2, R.id.shezhi_cell3};
        for (int i = 0; i < 3; i++) {
            view(a, cells[i]).performClick();
            // getNextStartedActivity consumes the intent, so each loop turn sees only the page its
            // own click started.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            HashMap zn = (HashMap) next.getSerializableExtra("znMap");
            assertEquals(pages[i][0], zn.get("title"));
            assertEquals(pages[i][1], zn.get("url"));
        }
    }

    @Test
    public void logoutAsksFirstAndThenLogsOut() {
        login();
        ShezhiActivity a = start(ShezhiActivity.class);
        view(a, R.id.shezhi_cell4).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(find(dialogView(), "是否退出登录?") != null);
        // Cancelling must keep the user logged in and start no activity.
        tapInDialog("取消");
        assertTrue(UserUtils.getLoginStatus(app));
        assertNull(shadowOf(a).getNextStartedActivity());

        view(a, R.id.shezhi_cell4).performClick();
        tapInDialog("退出");
        assertFalse(UserUtils.getLoginStatus(app));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masking with CLEAR_TOP checks that this flag is set without requiring any other flag to
        // be absent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
