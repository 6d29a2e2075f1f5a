/*
 * Tests the project-detail screen XmXiangqingActivity, opened with a row holding key, bq_img2 and
 * dianhua_rsa copied from the backend's projects. Its bottom bar shares, likes, collects and asks
 * for the phone number. What the phone button does depends on the viewer: an uncertified user is
 * sent to certification, a pending one to the status page, and a merchant sees the number on an
 * unlocked project. On a locked project the merchant is offered paid items instead, and on an
 * ended project is refused. The helpers hold the screen in field a, idle after taps and wait for
 * dialogs by class.
 */
package com.privirix.androidsjb.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.dialogs.*;
import com.privirix.androidsjb.utils.UserUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import cc.shinichi.library.view.ImagePreviewActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class XmXiangqingActivityTest extends AppTest {

    private XmXiangqingActivity a;

    /**
     * Logs in, then copies three fields of the matching project into the extra; the wait ends once
     * the header shows the key, which marks the details as loaded.
     */
    private void open(String phone, String key) {
        login(phone);
        HashMap<String, Object> row = new HashMap<>();
        // If no project has the key, the row stays empty and the header never shows the key, so
        // the wait below fails.
        for (Object o : backend.data().getJSONArray("projects")) {
            JSONObject p = (JSONObject) o;
            if (!key.equals(p.getString("key"))) continue;
            row.put("key", key);
            row.put("bq_img2", p.getString("bq_img2"));
            row.put("dianhua_rsa", p.getString("dianhua_rsa"));
        }
        a = start(XmXiangqingActivity.class, new Intent(app, XmXiangqingActivity.class).putExtra("xmdata", row));
        waitFor("details", () -> text(R.id.xiangmu_ybhead_title).contains(key));
    }

    private String text(int id) {
        return text(a, id);
    }

    /**
     * Idles after the click so that work posted by it runs before the test reads the screen.
     */
    private void tap(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Waits until a dialog of that class is showing and then fetches it again, because the
     * lambda's result is not kept.
     */
    private static <D extends Dialog> D shown(Class<D> cls) {
        waitFor(cls.getSimpleName(), () -> showing(cls) != null);
        return showing(cls);
    }

    /**
     * True only when a latest dialog exists and its view holds the text, so it can assert both the
     * presence and the absence of an option.
     */
    private static boolean inDialog(String text) {
        return ShadowDialog.getLatestDialog() != null && find(dialogView(), text) != null;
    }

    /**
     * Returns the first clip item as text; with nothing copied, getPrimaryClip gives no clip and
     * the call throws, failing the test.
     */
    private String clip() {
        return ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void showsRowsAndNineGridWithPreview() {
        open(PHONE, "XM2406002");
        assertEquals("项目编号：XM2406002　一般项目", text(R.id.xiangmu_ybhead_title));
        assertEquals("装修需求：设计", text(R.id.xmxq_key1) + "：" + text(R.id.xmxq_value1));
        // For a viewer who has not unlocked it, the phone is masked and keeps only the first three
        // and last four digits; tapping the row then offers no copy option.
        assertEquals("139****0002", text(R.id.xmxq_value7));
        tap(R.id.xmxq_cell7);
        assertFalse("a masked phone offers nothing", inDialog("复制号码"));

        ViewGroup grid = a.findViewById(R.id.xiangmu_nineview);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        Intent preview = started(ImagePreviewActivity.class);
        // Tapping the second image opens the preview at index 1 with the full image list.
        assertEquals("1 http://img.backend.example/p/xm2_2.png", preview.getIntExtra("index", -1) + " " + preview.getStringArrayListExtra("imageList").get(1));
    }

    @Test
    public void collectAndLikeToggle() {
        open(PHONE, "XM2406001");
        ImageView collect = a.findViewById(R.id.xmxq_bottom_bar3), like = a.findViewById(R.id.xmxq_bottom_bar2);
        collect.performClick();
        // The drawable's resource id shows which icon is set: x_shoucan1 after collecting, and
        // x_shoucan0 after undoing it from xmxq_xin_shoucang.
        waitFor("collected", () -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.x_shoucan1);
        tap(R.id.xmxq_xin_shoucang);
        waitFor("uncollected", () -> shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.x_shoucan0);
        like.performClick();
        waitFor("liked", () -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.mipmap.x_zan1);
    }

    @Test
    public void unlockedPhoneIsShownThenCopiedOrCalled() {
        open(MERCHANT, "XM2406002");
        assertEquals("查看电话", text(R.id.xmxq_bottom_bar4_text));
        tap(R.id.xmxq_bottom_bar4);
        // On an unlocked project the merchant's tap reveals the full number in the phone row,
        // which can then be copied or dialed.
        waitFor("phone", () -> "13912340002".equals(text(R.id.xmxq_value7)));

        tap(R.id.xmxq_cell7);
        tapInDialog("复制号码");
        waitForToast("已复制到剪切板");
        assertEquals("13912340002", clip());
        tap(R.id.xmxq_cell7);
        tapInDialog("拨打电话");
        Intent dial = nextStarted(a);
        assertEquals(Intent.ACTION_DIAL + " tel:13912340002", dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void lockedPhoneOffersPaidItemsAndUnpaidPaymentFails() {
        open(MERCHANT, "XM2406001");
        tap(R.id.xmxq_bottom_bar4);
        ListView list = shown(ItemDialog.class).findViewById(R.id.item_dialog_list);
        // The item list fills asynchronously; it must reach two rows, the second of which is the
        // priority item.
        waitFor("item rows", () -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("优先接单", text(list.getChildAt(1), R.id.item_cell_title));

        // The first item's info button opens its description, which is closed before ordering.
        first.findViewById(R.id.item_cell_info).performClick();
        ItempInfoDialog info = shown(ItempInfoDialog.class);
        assertTrue(text(info.getWindow().getDecorView(), R.id.itempinfo_info).startsWith("支付后可查看"));
        info.findViewById(R.id.itempinfo_close).performClick();

        first.findViewById(R.id.item_cell_ok).performClick();
        PayDialog pay = shown(PayDialog.class);
        // The first item costs 9.9; the order request carries it_id 1 and that amount even though
        // the payment fails.
        assertEquals("¥9.9", text(pay.getWindow().getDecorView(), R.id.pay_price));
        pay.findViewById(R.id.pay_button).performClick();
        waitForToast("支付失败");
        JSONObject order = backend.requests("/znapipay2/zfbdingdan2").get(0);
        assertEquals("1 9.9", order.getString("it_id") + " " + order.getString("od_pmoney"));
    }

    @Test
    public void uncertifiedUserIsSentToCertification() {
        open(PHONE, "XM2406001");
        tap(R.id.xmxq_bottom_bar4);
        // An uncertified user is offered certification, and confirming starts the choice screen.
        assertTrue(inDialog("接单资格认证"));
        tapInDialog("确定");
        assertNotNull(started(RenzhengXuanzeActivity.class));
    }

    @Test
    public void pendingRealNameGoesToItsStatusPage() {
        // With status 1 the phone button opens the status screen instead.
        backend.setRealNameStatus(PHONE, "1");
        open(PHONE, "XM2406001");
        tap(R.id.xmxq_bottom_bar4);
        assertNotNull(started(ShimingZhongActivity.class));
    }

    @Test
    public void endedProjectCannotBeTaken() {
        open(MERCHANT, "XM2406013");
        tap(R.id.xmxq_bottom_bar4);
        assertTrue(inDialog("该项目已结束，无法接单"));
        tapInDialog("确定");
        // Confirming the ended notice also relabels the bottom button.
        assertEquals("已结束", text(R.id.xmxq_bottom_bar4_text));
    }

    @Test
    public void shareCapturesTheScreenForWeChat() {
        open(PHONE, "XM2406001");
        tap(R.id.xmxq_bottom_bar1);
        assertTrue(inDialog("分享到") && inDialog("朋友圈"));
        // Logs are cleared before each share choice, so only sendReq entries from that tap under
        // the WeChat SDK's tag are counted.
        ShadowLog.clear();
        tapInDialog("微信好友");
        boolean sent = false;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) sent |= l.msg.contains("sendReq");
        assertTrue("the WeChat SDK got the request", sent);

        tap(R.id.xmxq_bottom_bar1);
        ShadowLog.clear();
        tapInDialog("取消");
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().noneMatch(l -> l.msg.contains("sendReq")));
    }

    @Test
    public void rightBarCopiesServiceIdAndShowsTheCard() {
        // The service icon, card image and service id are stored before the screen opens; with
        // them the right bar becomes visible and wxShowBitmap gets loaded.
        JSONObject t = backend.data().getJSONObject("tanchu");
        UserUtils.setXmBarImage(app, t.getString("xs_xmbaricon"));
        UserUtils.setXmWXImage(app, t.getString("xs_xmwximage"));
        UserUtils.setXmWxKefu(app, t.getString("xs_xmkefuwx"));
        open(PHONE, "XM2406001");
        View bar = a.findViewById(R.id.right_bar);
        waitFor("service icon", () -> bar.getVisibility() == View.VISIBLE && a.wxShowBitmap != null);
        bar.performClick();
        WeixinTcDialog card = shown(WeixinTcDialog.class);
        // Tapping the bar copies the service id to the clipboard as well as showing the card with
        // its image.
        assertEquals("sjb_kefu01", clip());
        assertNotNull(((ImageView) card.findViewById(R.id.weixintc_img)).getDrawable());
    }
}
