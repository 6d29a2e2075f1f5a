/*
 * Drives the settlement application under Robolectric. The rules page opens
 * RuzhuShenqingViewActivity for a result. On that form a category grid, a sub-category dialog and
 * a monthly/yearly fee toggle set the shown prices, the help pages and whether the scope row
 * appears. The helpers form, category and page fix the order every test relies on: wait until the
 * grid holds four categories, click a grid item before choosing in its dialog, and read each help
 * page from the next started WebViewActivity intent. The second test fills every field, then
 * checks the order the backend receives, and checks that a failed payment leaves the user
 * unsettled.
 */
package com.privirix.androidsjb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.dialogs.XlXuanzeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RuzhuViewActivityTest extends AppTest {

    /**
     * Starts the form from the given intent and blocks until the category grid's adapter reports
     * four entries, so that later item clicks land on real categories rather than an empty grid.
     */
    private static RuzhuShenqingViewActivity form(Intent intent) {
        RuzhuShenqingViewActivity f = start(RuzhuShenqingViewActivity.class, intent);
        GridView grid = view(f, R.id.rzsq_activity_grid2);
        waitFor("the categories", () -> grid.getAdapter().getCount() == 4);
        return f;
    }

    /**
     * Clicks grid position dl (position and id both dl) and then picks entry xl in the dialog that
     * click opens; choose only works after the click, because before it there is no dialog to
     * choose in.
     */
    private static void category(RuzhuShenqingViewActivity f, int dl, int xl) {
        ((GridView) view(f, R.id.rzsq_activity_grid2)).performItemClick(null, dl, dl);
        choose(xl);
    }

    /**
     * Consumes the next started intent, so two help-page clicks need two page calls in the same
     * order; it asserts the target is WebViewActivity and returns the znMap extra that holds title
     * and url.
     */
    private static Map<?, ?> page(RuzhuShenqingViewActivity f) {
        Intent web = shadowOf(f).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        return (Map<?, ?>) web.getSerializableExtra("znMap");
    }

    @Test
    public void rulesPageLeadsToTheFormWhoseCategorySetsFeesAndHelpPages() {
        login();
        // Blanks the yearly price of the second category, which the later category(f, 1, 0) step
        // shows as 0 元/年.
        backend.data().getJSONArray("categories").getJSONObject(1).put("dl_nprice", "");
        RuzhuViewActivity rules = start(RuzhuViewActivity.class,
                new Intent(app, RuzhuViewActivity.class).putExtra("yiruzhu", false));
        WebView web = view(rules, R.id.ruzhu_webview);
        assertEquals("https://www.shopapp.example/sjb3fb/ruzhurul", shadowOf(web).getLastLoadedUrl());
        view(rules, R.id.ruzhu_view_button).performClick();
        ShadowActivity.IntentForResult apply = shadowOf(rules).getNextStartedActivityForResult();
        assertEquals(RuzhuShenqingViewActivity.class.getName(), apply.intent.getComponent().getClassName());
        RuzhuShenqingViewActivity f = form(apply.intent);

        // Submitting before any category is chosen must be refused with the category toast.
        view(f, R.id.rzsq_activity_ruzhu_button).performClick();
        waitForToast("请选择入驻类型");
        ((GridView) view(f, R.id.rzsq_activity_grid2)).performItemClick(null, 0, 0);
        assertEquals("装修公司", text(dialog(XlXuanzeDialog.class).findViewById(R.id.xlxuanze_title)));
        // Sub-category 2 under the first category gives the fees checked below and makes the scope
        // row visible.
        choose(2);
        assertEquals("99 元/月", text(f, R.id.rzsq_activity_yuefei_jine_1));
        assertEquals("999 元/年", text(f, R.id.rzsq_activity_nianfei_jine_1));
        assertEquals(View.VISIBLE, view(f, R.id.rzsq_activity_fanwei).getVisibility());
        view(f, R.id.rzsq_activity_yuefei_wenhao).performClick();
        // Grid position 0 yields dl=3 in the help url, so the url does not carry the grid
        // position; t=y goes with the monthly question mark.
        assertEquals("http://www.shopapp.example/sjb3fb/feiyong?dl=3&t=y", page(f).get("url"));
        view(f, R.id.rzsq_activity_nianfei_wenhao).performClick();
        assertEquals("费用说明", page(f).get("title"));

        category(f, 1, 0);
        assertEquals("99 元/月", text(f, R.id.rzsq_activity_yuefei_jine_1));
        assertEquals("0 元/年", text(f, R.id.rzsq_activity_nianfei_jine_1));
        // Cleared so that waitForToast below can only match a toast raised by the next submit, not
        // the identical one shown earlier.
        ShadowToast.reset();
        view(f, R.id.rzsq_activity_nianfei).performClick();
        view(f, R.id.rzsq_activity_ruzhu_button).performClick();
        waitForToast("请选择入驻类型");
        // With the blank-yearly-price category selected, the yearly help icon and the scope row
        // are both hidden.
        assertEquals(View.GONE, view(f, R.id.rzsq_activity_nianfei_wenhao).getVisibility());
        assertEquals(View.GONE, view(f, R.id.rzsq_activity_fanwei).getVisibility());
    }

    @Test
    public void filledApplicationIsOrderedAndTheUnpaidPaymentSaysSo() throws Exception {
        login();
        // Puts one photo in the album, which pickPhotos(f, 0) below returns for the logo.
        installAlbum(1);
        RuzhuShenqingViewActivity f = form(new Intent(app, RuzhuShenqingViewActivity.class));
        category(f, 0, 0);
        view(f, R.id.rzsq_activity_fanwei_edt).performClick();
        // Ticks two scope entries; the field then shows their count instead of their names.
        choose(0, 2);
        assertEquals("已选中2种范围", text(f, R.id.rzsq_activity_fanwei_edt));
        view(f, R.id.rzsq_activity_nianfei).performClick();
        view(f, R.id.rzsq_activity_logo_img).performClick();
        pickPhotos(f, 0);

        view(f, R.id.rzsq_activity_weizhi_edt).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
        // The map picker is started from the recorded intent and its first nearby place is chosen;
        // the result is fed back with receiveResult because Robolectric does not pass one
        // activity's result to another on its own.
        DituDingweiActivity map = start(DituDingweiActivity.class, pick.intent);
        ListView places = view(map, R.id.dingwei_list);
        waitFor("nearby places", () -> places.getChildCount() > 0);
        places.performItemClick(places.getChildAt(0), 0, 0);
        view(map, R.id.dingwei_ok).performClick();
        shadowOf(f).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("上海市黄浦区人民大道", text(f, R.id.rzsq_activity_weizhi_edt));

        view(f, R.id.rzsq_activity_xieyi_text).performClick();
        assertEquals("http://www.shopapp.example/sjb3fb/ruzhuxieyi", page(f).get("url"));
        type(f, R.id.rzsq_activity_mingcheng_edt, "优居装饰");
        type(f, R.id.rzsq_activity_shouji_edt, "13900003333");
        type(f, R.id.rzsq_activity_shuoming_edt, "十年老店");
        // This first tap leaves the agreement unticked, so the submit fails with the agreement
        // toast; the second tap ticks it again.
        view(f, R.id.rzsq_activity_xieyi_img).performClick();
        view(f, R.id.rzsq_activity_ruzhu_button).performClick();
        waitForToast("你需要同意开店协议");
        view(f, R.id.rzsq_activity_xieyi_img).performClick();
        view(f, R.id.rzsq_activity_ruzhu_button).performClick();

        // A complete form first shows a confirmation dialog with the yearly price of 1999, instead
        // of starting payment at once.
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        assertEquals("1999元/年", text(pop.findViewById(R.id.rz_pop_value11)));
        // Makes the order request fail, so confirming ends in the order-failed toast; the submit
        // and confirm that follow place the order.
        errorPageOnce();
        pop.findViewById(R.id.rz_pop_button).performClick();
        waitForToast("下单失败，请稍后再试");
        BackendStandIn.start();
        view(f, R.id.rzsq_activity_ruzhu_button).performClick();
        pop.findViewById(R.id.rz_pop_button).performClick();
        waitForToast("支付失败");
        assertFalse(f.isFinishing());
        JSONObject sent = backend.requests("/znapipay2/zfbrzdingdan3").get(0);
        assertEquals("2", sent.getString("fb_rztype"));
        assertEquals("1999", sent.getString("fb_rzjiage"));
        // fb_rzxlid joins the two chosen scope ids with a comma, and fb_rzshi holds the city part
        // of the chosen address.
        assertEquals("11,13", sent.getString("fb_rzxlid"));
        assertEquals("上海市黄浦区人民大道", sent.getString("fb_rzdizhi"));
        assertEquals("上海市", sent.getString("fb_rzshi"));
        // The Alipay order string starts with the order id that was sent to the backend, which
        // ties the payment attempt to that order.
        assertTrue(PayTask.getLastOrderInfo().startsWith("out_trade_no=" + sent.getString("fb_rzodid")));
        // A failed payment must leave settled false in the backend's user record.
        assertFalse(backend.data().getJSONObject("users").getJSONObject(PHONE).getBooleanValue("settled"));
    }
}
