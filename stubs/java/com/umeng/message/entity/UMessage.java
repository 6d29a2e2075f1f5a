// Stand-in for the Umeng push SDK (a push service here): a push message read from its JSON ({"msg_id", "body": {"title", "text", "ticker", "after_open", "custom"}, "extra": {..}}).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    public String msg_id;
    public String title;
    public String text;
    public String ticker;
    /** Never null. */
    public Map<String, String> extra = new HashMap<>();

    private final JSONObject raw;

    /** Body fields are read from "body", or from the top level when there is no "body". */
    public UMessage(JSONObject raw) throws JSONException {
        this.raw = raw;
        msg_id = raw.optString("msg_id");
        JSONObject body = raw.has("body") ? raw.getJSONObject("body") : raw;
        title = body.optString("title");
        text = body.optString("text");
        ticker = body.optString("ticker");
        JSONObject ex = raw.optJSONObject("extra");
        if (ex != null) {
            for (Iterator<String> keys = ex.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, ex.getString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
