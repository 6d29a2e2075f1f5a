/*
 * Checks the two parameter maps PostData builds. basePara, sent with requests, has five entries
 * and follows the stored login. baseUpinfo describes the device and the action named by its second
 * argument. It runs on the plain Robolectric application rather than through AppTest.
 */
package com.privirix.androidsjb.mvp;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PostDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void baseParaFollowsTheLoginAndBaseUpinfoDescribesTheDeviceWidthFirst() {
        Map<String, Object> out = PostData.basePara(app);
        assertEquals(5, out.size());
        // Logged out, lgstatus is 0 and phone is empty, which is why two bars stand together in
        // the joined text.
        assertEquals("0||2|2.3.1", out.get("lgstatus") + "|" + out.get("phone") + "|" + out.get("os_type") + "|" + out.get("os_osversion"));
        assertEquals(UserUtils.getUDID(app), out.get("udid"));
        UserUtils.setPhone(app, "13800000001");
        UserUtils.setLoginStatus(app, true);
        Map<String, Object> in = PostData.basePara(app);
        assertEquals("1|13800000001", in.get("lgstatus") + "|" + in.get("phone"));
        // The udid does not change when the login does, and it matches UserUtils.getUDID in both
        // maps.
        assertEquals(out.get("udid"), in.get("udid"));

        Map<String, Object> p = PostData.baseUpinfo(app, "获取验证码");
        assertEquals(Build.MODEL + " & " + Build.VERSION.RELEASE, p.get("lg_osname"));
        assertEquals("2.3.1|13800000001|2|获取验证码", p.get("lg_osversion") + "|" + p.get("lg_phone") + "|" + p.get("lg_ostype") + "|" + p.get("lg_action"));
        assertEquals(UserUtils.getUDID(app), p.get("lg_udid"));
        // A landscape 600x300dp configuration makes the width larger than the height. The
        // lg_osframe check can then tell the order apart and shows that the width comes first.
        RuntimeEnvironment.setQualifiers("w600dp-h300dp-land");
        DisplayMetrics m = app.getResources().getDisplayMetrics();
        assertTrue(m.widthPixels > m.heightPixels);
        assertEquals(m.widthPixels + "X" + m.heightPixels, PostData.baseUpinfo(app, "x").get("lg_osframe"));
    }
}
