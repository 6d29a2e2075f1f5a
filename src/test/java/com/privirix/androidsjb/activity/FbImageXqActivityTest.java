/*
 * Opens the image detail screen from the merchant list's first row and checks the pager counter,
 * the texts loaded for the item, and the contact request. The counter is 1-based: "current/total"
 * starts at "1/3", and moving the pager to index 2 must show "3/3". The request for the texts
 * sends showType "4" as a string. The contact request carries both the item id (fw_id) and the
 * merchant id (fb_id), and the back button finishes the screen.
 */
package com.privirix.androidsjb.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FbImageXqActivityTest extends AppTest {

    @Test
    public void picturesAreCountedTextsShownAndTheContactRequestIsSent() {
        MainActivity main = openMerchants(PHONE);
        waitFor("rows", () -> rows(main, "1") == 10);
        FbImageXqActivity a = start(FbImageXqActivity.class, tapRow(main, 0, 1));
        View root = a.getWindow().getDecorView();
        // The counter text is the readiness signal, because the pictures arrive after start.
        waitFor("pictures", () -> "1/3".equals(text(root, R.id.fb_image_ac_navi_text)));
        assertEquals("4", backend.requests("/sjb3fb/getxmtupianxqtxt").get(0).getString("showType"));
        assertEquals("水电改造", text(root, R.id.fb_image_ac_l0text));
        assertEquals("费用：80元/米", text(root, R.id.fb_image_ac_l1text));
        assertEquals("专业师傅上门，明码标价。", text(root, R.id.fb_image_ac_l2text));
        assertEquals("广州匠心装饰工程有限公司", text(root, R.id.fb_image_ac_logo_name));
        ((ViewPager) view(a, R.id.fb_image_ac_viewpager)).setCurrentItem(2);
        idle();
        assertEquals("3/3", text(root, R.id.fb_image_ac_navi_text));

        // The logo button opens the same contact dialog as the merchant detail screen.
        view(a, R.id.fb_image_ac_logo_button).performClick();
        assertNotNull(find(dialogView(), "广州匠心装饰工程有限公司"));
        tapInDialog("立即联系");
        waitForToast("已通知「广州匠心装饰工程有限公司」，商家会尽快与您联系");
        JSONObject sent = backend.requests("/sjb3fb/uploadlxinfomsg").get(0);
        assertEquals(5001, sent.getIntValue("fw_id"));
        assertEquals(1001, sent.getIntValue("fb_id"));

        view(a, R.id.fb_image_ac_back).performClick();
        assertTrue(a.isFinishing());
    }
}
