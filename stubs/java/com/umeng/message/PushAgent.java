// Stand-in for the Umeng push SDK (a push service here): nothing is registered or sent; aliases are kept and reported as set.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent instance;

    private final Map<String, String> aliases = new HashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    /** Keeps the alias for its type and reports success to the callback on the main looper. */
    public void addAlias(String alias, String type, final UTrack.ICallBack callBack) {
        synchronized (aliases) {
            aliases.put(type, alias);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onMessage(true, "alias added");
                }
            }
        });
    }
}
