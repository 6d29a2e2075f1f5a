// Stand-in for the Umeng push SDK (a push service here): records the tracked message events instead of reporting them.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    private static final int MAX_EVENTS = 20;
    private static UTrack instance;

    private final List<String> events = new ArrayList<>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void setClearPrevMessage(boolean clear) {
    }

    public void trackMsgClick(UMessage message) {
        record("click", message);
    }

    public void trackMsgDismissed(UMessage message) {
        record("dismiss", message);
    }

    /** The latest events, oldest first, each "click <msg_id>" or "dismiss <msg_id>" (for tests). */
    public synchronized List<String> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    private synchronized void record(String action, UMessage message) {
        if (events.size() == MAX_EVENTS) {
            events.remove(0);
        }
        events.add(action + " " + message.msg_id);
    }
}
