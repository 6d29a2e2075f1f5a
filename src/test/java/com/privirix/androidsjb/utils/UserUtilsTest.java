/*
 * Checks how UserUtils.getUDID picks the device id and keeps it once made. remade clears the
 * stored id with setUDID(app, "") and asks again, so the id is worked out afresh from the phone
 * state at that moment.
 */
package com.privirix.androidsjb.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));

    private String remade() {
        UserUtils.setUDID(app, "");
        return UserUtils.getUDID(app);
    }

    @Test
    public void udidTakesImeiThenSimSerialThenAKeptUuidAndIsKept() {
        // Without READ_PHONE_STATE the id is "aid" followed by the uuid that getUDID kept in the
        // "uuid" preferences.
        String denied = UserUtils.getUDID(app);
        String uuid = app.getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("uuid", "");
        assertEquals("without the permission: the kept uuid", "aid" + uuid, denied);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        tm.setDeviceId("860000000000001");
        tm.setSimSerialNumber("8986001");
        // Priority: a non-empty IMEI gives "aimei" plus the IMEI, otherwise the SIM serial gives
        // "asn" plus the serial, otherwise "aid" plus the same kept uuid.
        assertEquals("aimei860000000000001", remade());
        tm.setDeviceId("");
        assertEquals("asn8986001", remade());
        tm.setSimSerialNumber(null);
        assertEquals("aid" + uuid, remade());
        tm.setDeviceId("222");
        // A stored id is returned even after the IMEI changes. Only clearing it picks up "222".
        assertEquals("kept once made", "aid" + uuid, UserUtils.getUDID(app));
        assertEquals("aimei222", remade());
    }
}
