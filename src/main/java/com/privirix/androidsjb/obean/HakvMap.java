/*
 * Lets callers read loosely typed JSON values without casts or null checks.
 */
package com.privirix.androidsjb.obean;

import java.util.HashMap;

/**
 * Map filled by fastjson from a JSONObject, passed on as a HashMap (Serializable).
 * getInt: a number as int, a numeric string parsed, 0 when missing or not a number.
 * getString: String.valueOf of the value, "" when missing or null.
 */
public class HakvMap extends HashMap<String, Object> {

    public HakvMap() {
        super();
    }

    public int getInt(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        try {
            // Parsed as a double and then truncated, so "12.7" gives 12 and " 5 " gives 5. A
            // non-number such as "abc" lands in the catch and gives 0.
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
