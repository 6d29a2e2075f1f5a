/*
 * Parses one JSON object into a HakvMap and checks getInt and getString against numbers, numeric
 * text, other text, null, booleans, empty text, an object and a missing key.
 */
package com.privirix.androidsjb.obean;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HakvMapTest {

    private final HakvMap m = JSONObject.parseObject("{\"n\":3,\"s\":\"120\",\"sp\":\" 7 \",\"d\":2.9,\"t\":\"ok\",\"z\":null,"
            + "\"b\":true,\"e\":\"\",\"o\":{\"a\":1}}", HakvMap.class);

    @Test
    public void getIntReadsNumbersAndNumericTextElseZeroAndGetStringAnyValueElseEmpty() {
        assertEquals(3, m.getInt("n"));
        assertEquals(120, m.getInt("s"));
        // Numeric text is trimmed before it is read, and 2.9 is cut to 2, not rounded.
        assertEquals(7, m.getInt("sp"));
        assertEquals(2, m.getInt("d"));
        // Plain text, null, true, empty text and a missing key each give 0, so their sum is 0.
        assertEquals(0, m.getInt("t") + m.getInt("z") + m.getInt("b") + m.getInt("e") + m.getInt("missing"));

        assertEquals("3", m.getString("n"));
        assertEquals("ok", m.getString("t"));
        assertEquals("{\"a\":1}", m.getString("o"));
        // A nested object comes back as its JSON text. Null, empty text and a missing key all give
        // "".
        assertEquals("", m.getString("z") + m.getString("e") + m.getString("missing"));
    }
}
