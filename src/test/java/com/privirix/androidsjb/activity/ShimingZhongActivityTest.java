/*
 * Covers real-name certification. The status screen ShimingZhongActivity shows either its submit
 * button or its pending button. The choice screen opens a personal or company form for a result.
 * The forms check city, trade, identity, contact fields and ID photos before posting to
 * /sjb3fb/tjrzrenzhenxx. Tests that resubmit a rejected application pass the saved record in the
 * map extra or reach the form through the status screen, and they wait for the saved images and
 * dictionaries before submitting. The first test keeps one ActivityController, so the same status
 * screen can be stopped during the forms and restarted afterwards.
 */
package com.privirix.androidsjb.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShimingZhongActivityTest extends AppTest {

    /**
     * Builds the status screen through a controller instead of start, so callers can drive its
     * lifecycle later; it waits until either button is visible, which marks the status as loaded.
     */
    private ActivityController<ShimingZhongActivity> status() {
        ActivityController<ShimingZhongActivity> c = Robolectric.buildActivity(ShimingZhongActivity.class).setup();
        waitFor("the status", () -> view(c.get(), R.id.smz_but_ke).getVisibility() == View.VISIBLE
                || view(c.get(), R.id.smz_but_buke).getVisibility() == View.VISIBLE);
        return c;
    }

    @Test
    public void personChosenFromTheStatusPageIsSubmittedAndTheStatusTurnsPending() {
        login();
        installAlbum(1);
        ActivityController<ShimingZhongActivity> c = status();
        // A user with no certification gets the submit button, while the pending button stays
        // hidden.
        assertEquals(View.GONE, view(c.get(), R.id.smz_but_buke).getVisibility());
        view(c.get(), R.id.smz_but_ke).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(RenzhengXuanzeActivity.class.getName(), next.getComponent().getClassName());
        // Paused and stopped while the forms run, so the restart below goes through the screen's
        // restart and resume path.
        c.pause().stop();
        RenzhengXuanzeActivity xz = start(RenzhengXuanzeActivity.class, next);
        view(xz, R.id.rzxz_geren_cell).performClick();
        ShadowActivity.IntentForResult form = shadowOf(xz).getNextStartedActivityForResult();
        assertEquals(RenzhengGerenActivity.class.getName(), form.intent.getComponent().getClassName());
        RenzhengGerenActivity g = start(RenzhengGerenActivity.class, form.intent);
        // leiList reaching three entries marks the dictionaries as loaded; a later test shows that
        // a city tap made before they arrive does nothing.
        waitFor("the dictionaries", () -> g.leiList.size() == 3);

        // The identity list depends on the trade, so picking it first is refused with a toast.
        view(g, R.id.gr_rz_shenfen).performClick();
        waitForToast("请先选择行业");
        view(g, R.id.gr_rz_chengshi).performClick();
        // This choice in the city picker yields 江苏 苏州, asserted below.
        pick(1, 1);
        view(g, R.id.gr_rz_hangye).performClick();
        choose(1);
        view(g, R.id.gr_rz_shenfen).performClick();
        choose(0);
        assertEquals("江苏 苏州", text(g, R.id.gr_rz_chengshi));
        assertEquals("建材行业", text(g, R.id.gr_rz_hangye));
        assertEquals("经销商", text(g, R.id.gr_rz_shenfen));
        type(g, R.id.gr_rz_xingming, "张伟");
        type(g, R.id.gr_rz_shouji, "13900002222");
        type(g, R.id.gr_rz_weixin, "zw_jc");
        view(g, R.id.rz_gr_tijiao_but).performClick();
        // With every text field filled, the form still refuses to submit and asks for the front ID
        // photo.
        waitForToast("请上传身份证正面");
        view(g, R.id.gr_rz_zhengmian).performClick();
        pickPhotos(g, 0);
        view(g, R.id.gr_rz_fanmian).performClick();
        pickPhotos(g, 0);

        view(g, R.id.rz_gr_tijiao_but).performClick();
        waitForToast("提交成功");
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        JSONObject sent = backend.requests("/sjb3fb/tjrzrenzhenxx").get(0);
        assertEquals("1", sent.getString("sm_type"));
        assertEquals("江苏 苏州", sent.getString("sm_chengshi"));
        // The ids sent are 2 and 201 for the second trade and its first identity, not their list
        // positions.
        assertEquals("2", sent.getString("sm_hangyeid"));
        assertEquals("201", sent.getString("sm_shenfenid"));
        assertEquals("张伟", sent.getString("sm_name"));
        // The form's result is handed to the choice screen by hand; on RESULT_OK the choice screen
        // finishes too.
        shadowOf(xz).receiveResult(form.intent, Activity.RESULT_OK, shadowOf(g).getResultIntent());
        assertTrue(xz.isFinishing());

        // Restarting the same status screen reloads the status, and the submitted application now
        // shows the pending button.
        c.restart().start().resume();
        waitFor("the pending status", () -> view(c.get(), R.id.smz_but_buke).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(c.get(), R.id.smz_but_ke).getVisibility());
    }

    @Test
    public void cityTappedBeforeTheCitiesCameDoesNothing() {
        login();
        System.setProperty("https.proxyPort", "1"); // no server there: the dictionaries' request fails
        RenzhengGerenActivity g = start(RenzhengGerenActivity.class);
        RenzhengGongsiActivity f = start(RenzhengGongsiActivity.class);
        // Both forms were opened while the dictionaries' request fails; tapping city then opens
        // nothing, and each label keeps its default text.
        view(g, R.id.gr_rz_chengshi).performClick();
        view(f, R.id.gs_rz_chengshi).performClick();
        assertEquals("选择城市", text(g, R.id.gr_rz_chengshi));
        assertEquals("选择城市", text(f, R.id.gs_rz_chengshi));
    }

    @Test
    public void rejectedPersonResubmitsItsTradeAndIdentity() throws Exception {
        login(MERCHANT);
        // Sets the merchant's status to 4, the state these resubmission tests start from; with it
        // the status screen offers the submit button.
        backend.setRealNameStatus(MERCHANT, "4");
        // The saved realname record is copied into a HashMap so it can travel as a Serializable
        // extra.
        HashMap<String, Object> map = new HashMap<>(backend.data().getJSONObject("users").getJSONObject(MERCHANT).getJSONObject("realname"));
        RenzhengGerenActivity g = start(RenzhengGerenActivity.class, new Intent(app, RenzhengGerenActivity.class).putExtra("map", map));
        // The form loads the saved front and back images into zmBitmap and fmBitmap; submit is
        // tried only after both and the dictionaries are present.
        waitFor("the saved images", () -> g.zmBitmap != null && g.fmBitmap != null && g.leiList.size() == 3);
        errorPageOnce();
        view(g, R.id.rz_gr_tijiao_but).performClick();
        waitForToast("提交失败，请稍后再试");
        BackendStandIn.start();
        view(g, R.id.rz_gr_tijiao_but).performClick();
        waitForToast("提交成功");
        JSONObject sent = backend.requests("/sjb3fb/tjrzrenzhenxx").get(0);
        // Nothing was changed, so the resubmission carries the saved trade and identity ids.
        assertEquals("1", sent.getString("sm_hangyeid"));
        assertEquals("102", sent.getString("sm_shenfenid"));
    }

    @Test
    public void rejectedCompanyReopensItsFormFilledAndResubmits() throws Exception {
        login(MERCHANT);
        backend.setRealNameStatus(MERCHANT, "4");
        ActivityController<ShimingZhongActivity> c = status();
        assertEquals(View.VISIBLE, view(c.get(), R.id.smz_but_ke).getVisibility());
        view(c.get(), R.id.smz_but_ke).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(RenzhengGongsiActivity.class.getName(), next.getComponent().getClassName());
        RenzhengGongsiActivity f = start(RenzhengGongsiActivity.class, next);
        // The form opened from the status screen is already filled from the saved company record,
        // before any waiting.
        assertEquals("广州匠心装饰工程有限公司", text(f, R.id.gs_rz_gongsi));
        assertEquals("广东 广州", text(f, R.id.gs_rz_chengshi));
        assertEquals("项目经理", text(f, R.id.gs_rz_shenfen));
        waitFor("the saved images", () -> f.zmBitmap != null && f.fmBitmap != null && f.zzBitmap != null && f.leiList.size() == 3);
        view(f, R.id.gs_rz_shenfen).performClick();
        choose(0);
        assertEquals("设计师", text(f, R.id.gs_rz_shenfen));
        // Clearing the WeChat field makes the submit fail with that field's own toast, so the
        // field is checked on a resubmission too.
        type(f, R.id.gs_rz_weixin, "");
        view(f, R.id.rz_gs_tijiao_but).performClick();
        waitForToast("请输入微信号");
        type(f, R.id.gs_rz_weixin, "liming_new");
        errorPageOnce();
        view(f, R.id.rz_gs_tijiao_but).performClick();
        waitForToast("提交失败，请稍后再试");
        BackendStandIn.start();

        view(f, R.id.rz_gs_tijiao_but).performClick();
        waitForToast("提交成功");
        assertTrue(f.isFinishing());
        JSONObject sent = backend.requests("/sjb3fb/tjrzrenzhenxx").get(0);
        assertEquals("2", sent.getString("sm_type"));
        // sm_id carries the saved record's id, and the identity is now 101, the one chosen above,
        // in place of the saved one.
        assertEquals("1", sent.getString("sm_id"));
        assertEquals("广州匠心装饰工程有限公司", sent.getString("sm_gongsi"));
        assertEquals("liming_new", sent.getString("sm_weixin"));
        assertEquals("1", sent.getString("sm_hangyeid"));
        assertEquals("101", sent.getString("sm_shenfenid"));
        // After the resubmission the stored status is 1, the value that sends a user to the status
        // page in XmXiangqingActivityTest.
        assertEquals("1", backend.data().getJSONObject("users").getJSONObject(MERCHANT)
                .getJSONObject("realname").getString("sm_zhuangtai"));
    }
}
