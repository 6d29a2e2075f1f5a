/*
 * Follows a merchant from the main list into its detail screen and checks four things there. They
 * are the header fields, the colouring of the service-range grid, the item rows, and two actions:
 * the contact request and the jump to the image detail screen. tapRow(main, 0, -1) yields the
 * intent that start() feeds to the detail activity, so the data shown comes from the backend's
 * first merchant row.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class FbCellXiangqingActivityTest extends AppTest {

    @Test
    public void merchantHeaderRangeAndItemsShowAndTheContactRequestIsSent() {
        MainActivity main = openMerchants(PHONE);
        // Waits for ten rows on page "1"; tapping earlier would find no first row.
        waitFor("rows", () -> rows(main, "1") == 10);
        FbCellXiangqingActivity a = start(FbCellXiangqingActivity.class, tapRow(main, 0, -1));
        SwipeRecyclerView list = view(a, R.id.fb_cell_xq_swiper_receyclerview);
        View header = row(list, -1);
        assertEquals("广州匠心装饰工程有限公司", text(header, R.id.fb_xq_cell_header_name_text));
        assertEquals("全包装修", text(header, R.id.fb_xq_cell_header_type_text));
        assertEquals("广东 广州 天河区体育西路103号", text(header, R.id.fb_xq_cell_header_chengshi_text));
        assertEquals("十年家装经验，专注全包整装，材料环保可溯源。", text(header, R.id.fb_xq_cell_header_text_jieshao));
        // The range grid holds 8 entries, and each is coloured by whether the merchant offers it:
        // the color1FB922 resource when offered, colord8d8d8 when not.
        GridLayout range = header.findViewById(R.id.fb_xq_cell_header_gridlayout);
        assertEquals(8, range.getChildCount());
        assertEquals("offered", a.getColor(R.color.color1FB922), find(range, "墙面油漆").getCurrentTextColor());
        assertEquals("not offered", a.getColor(R.color.colord8d8d8), find(range, "旧房翻新").getCurrentTextColor());

        View item = row(list, 0);
        assertEquals("现代简约三居", text(item, R.id.fb_xq_cell_dt_txt00));
        // The tag text is padded with one space on each side, and the exact match means the
        // padding counts.
        assertEquals(" 装修案例 ", text(item, R.id.fb_xq_cell_dt_txt01));
        assertEquals("广东 广州 | 住宅空间 全屋 | 128㎡", text(item, R.id.fb_xq_cell_dt_txt1));
        // Row 1's second line shows a fee instead of the location line seen on row 0.
        assertEquals("费用：80元/米", text(row(list, 1), R.id.fb_xq_cell_dt_txt1));
        assertEquals(" 作品 ", text(row(list, 2), R.id.fb_xq_cell_dt_txt01));

        // The contact button opens a dialog naming the merchant. Confirming it shows the notify
        // toast and sends one upload request carrying fb_id 1001.
        view(a, R.id.fb_cell_xq_lianxi).performClick();
        assertNotNull(find(dialogView(), "广州匠心装饰工程有限公司"));
        tapInDialog("立即联系");
        waitForToast("已通知「广州匠心装饰工程有限公司」，商家会尽快与您联系");
        JSONObject sent = backend.requests("/sjb3fb/uploadlxinfomsg").get(0);
        assertEquals(1001, sent.getIntValue("fb_id"));

        // Tapping the third row starts FbImageXqActivity with two Serializable maps: tpMap holds
        // the item's zp_id and dlMap holds the merchant's fb_rzname.
        row(list, 2).performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(FbImageXqActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(3001, ((Map) image.getSerializableExtra("tpMap")).get("zp_id"));
        assertEquals("广州匠心装饰工程有限公司", ((Map) image.getSerializableExtra("dlMap")).get("fb_rzname"));
    }
}
