/*
 * Robolectric tests log in and open the two order detail screens with backend messages. They check
 * that ten key/value rows mirror the order stored under the message's ms_subid. They also check
 * that the phone row dials only when the message carries a number.
 */
package com.privirix.androidsjb.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.AppTest;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DingdanActivityTest extends AppTest {

    /**
     * Field names for rows 1 to 10 in order; each row's label comes from name + "_text" and its
     * value from name, so dianhua, the seventh, is the phone row cell7.
     */
    private static final String[] KEYS = {"xuqiu", "kongjian", "mianji", "chengshi", "diduan", "shijian", "dianhua", "dingdan", "pjine", "priqi"};

    private HashMap<String, Object> message(int i) {
        return new HashMap<>(backend.data().getJSONArray("messages").getJSONObject(i));
    }

    private TextView cell(Activity a, String prefix, String name, int i) {
        // Looks the id up by name, e.g. "dd2_" + "value" + 10 gives dd2_value10; getIdentifier
        // returns 0 when no such id exists.
        return view(a, a.getResources().getIdentifier(prefix + name + i, "id", a.getPackageName()));
    }

    private Activity open(Class<? extends Activity> cls, HashMap<String, Object> map) {
        login();
        return start(cls, new Intent(app, cls).putExtra("map", map));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void bothOrderPagesFillTenRowsAndThePhoneRowDials() {
        // Each case is the screen class, its id prefix and the index of the message it is given.
        Object[][] cases = {{Dingdan1Activity.class, "dd1_", 2}, {Dingdan2Activity.class, "dd2_", 3}};
        for (Object[] c : cases) {
            HashMap<String, Object> msg = message((Integer) c[2]);
            Activity a = open((Class<? extends Activity>) c[0], msg);
            String p = (String) c[1];
            JSONObject order = backend.data().getJSONObject("orderDetails").getJSONObject((String) msg.get("ms_subid"));
            // The tenth value filling in marks the order as loaded before all rows are compared.
            waitFor("order rows", () -> order.getString("priqi").equals(cell(a, p, "value", 10).getText().toString()));
            for (int i = 1; i <= 10; i++) {
                assertEquals(order.getString(KEYS[i - 1] + "_text"), cell(a, p, "key", i).getText().toString());
                assertEquals(order.getString(KEYS[i - 1]), cell(a, p, "value", i).getText().toString());
            }
            view(a, a.getResources().getIdentifier(p + "cell7", "id", a.getPackageName())).performClick();
            Intent dial = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + msg.get("ms_phone"), dial.getDataString());
        }
    }

    @Test
    public void phoneRowWithoutANumberDoesNotDial() {
        HashMap<String, Object> msg = message(2);
        // The same message with an empty ms_phone; the wait on row 1 makes sure the order has
        // loaded before the tap.
        msg.put("ms_phone", "");
        Activity a = open(Dingdan1Activity.class, msg);
        waitFor("order rows", () -> "全包装修".equals(cell(a, "dd1_", "value", 1).getText().toString()));
        view(a, com.privirix.androidsjb.R.id.dd1_cell7).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
