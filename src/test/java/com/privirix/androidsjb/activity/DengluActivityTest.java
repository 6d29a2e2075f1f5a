/*
 * Robolectric tests walk the two-step phone login. Denglu1Activity checks the number and asks for
 * confirmation, and Denglu2Activity takes a four-digit code from the backend and starts
 * MainActivity. The tests also cover the code screen's error toasts and resend countdown, and the
 * agreement links on the first screen. Login state and phone are read back through UserUtils.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.*;

public class DengluActivityTest extends AppTest {

    private static void typeCode(Denglu2Activity a, String code) {
        int[] ids = {R.id.denglu2_ed1, R.id.denglu2_ed2, R.id.denglu2_ed3, R.id.denglu2_ed4};
        // Each character goes into its own box in order, so "123" leaves the fourth box empty; a
        // code longer than four characters would run past the ids array.
        for (int i = 0; i < code.length(); i++) type(a, ids[i], code.substring(i, i + 1));
    }

    @Test
    public void phoneConfirmCodeLogsInToMain() {
        Denglu1Activity d1 = start(Denglu1Activity.class);
        // A ten-digit number must not open the confirmation dialog, while the full PHONE must,
        // showing the number.
        type(d1, R.id.denglu1_edite, "1380000000");
        view(d1, R.id.denglu1_button).performClick();
        idle();
        assertNull("10 digits: no dialog", ShadowDialog.getLatestDialog());

        type(d1, R.id.denglu1_edite, PHONE);
        view(d1, R.id.denglu1_button).performClick();
        idle();
        assertNotNull(find(dialogView(), PHONE));
        tapInDialog("确认无误");
        Intent toCode = nextStarted(d1);
        assertEquals(Denglu2Activity.class.getName(), toCode.getComponent().getClassName());
        assertEquals(PHONE, UserUtils.getPhone(app));

        Denglu2Activity d2 = start(Denglu2Activity.class, toCode);
        typeCode(d2, backend.lastCode(PHONE));
        view(d2, R.id.denglu2_button).performClick();
        Intent toMain = nextStarted(d2);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // CLEAR_TOP drops the login screens that sit above an existing MainActivity on the stack.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(UserUtils.getLoginStatus(app));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        // Each poll idles 61 seconds, so a second version request proves a repeating timer; idling
        // again after destroy runs whatever that timer still has scheduled.
        waitFor("the re-ask timer", () -> {
            idleFor(61000);
            return backend.requests("/xbsjb/apphthqbanben").size() > 1;
        });
        main.pause().stop().destroy();
        idleFor(61000);
    }

    @Test
    public void shortCodeThenResendThenWrongCodeGiveMessages() {
        UserUtils.setPhone(app, PHONE);
        Denglu2Activity d2 = start(Denglu2Activity.class);
        TextView resend = view(d2, R.id.denglu2_huoqu);
        typeCode(d2, "123");
        view(d2, R.id.denglu2_button).performClick();
        waitForToast("请输入4位验证码");

        // Opening the screen starts the countdown without requesting a code, so a tap during it
        // sends nothing; after 61 seconds the label resets and a tap fetches a new code.
        resend.performClick();
        idle();
        assertTrue("no resend during the countdown", backend.requests("/xbsjb/getcode").isEmpty());
        idleFor(61000);
        assertEquals("获取验证码", resend.getText().toString());
        resend.performClick();
        waitFor("a new code", () -> backend.lastCode(PHONE) != null);
        idle();
        assertTrue(resend.getText().toString().endsWith("秒后重新获取验证码"));

        // Adding one modulo 10000 and padding to four digits always gives a different code, e.g.
        // 9999 becomes 0000 and 0042 becomes 0043.
        typeCode(d2, String.format("%04d", (Integer.parseInt(backend.lastCode(PHONE)) + 1) % 10000));
        view(d2, R.id.denglu2_button).performClick();
        waitForToast("验证码错误");
        assertFalse(UserUtils.getLoginStatus(app));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        Denglu1Activity d1 = start(Denglu1Activity.class);
        TextView xy = view(d1, R.id.denglu1_xy);
        Spanned text = (Spanned) xy.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first span opens the user agreement and the second the privacy agreement, each as a
        // WebViewActivity with its own title.
        spans[0].onClick(xy);
        HashMap user = (HashMap) started(WebViewActivity.class).getSerializableExtra("znMap");
        spans[1].onClick(xy);
        HashMap privacy = (HashMap) started(WebViewActivity.class).getSerializableExtra("znMap");
        assertEquals("用户协议", user.get("title"));
        assertEquals("隐私保护协议", privacy.get("title"));
    }
}
