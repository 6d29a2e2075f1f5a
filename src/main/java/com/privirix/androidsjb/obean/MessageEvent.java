/*
 * An event object carrying one string message, with constants giving the shared message values
 * that senders and receivers compare against.
 */
package com.privirix.androidsjb.obean;

public class MessageEvent {

    public static final String MSG_TYPE_HIDE_BAR = "type_hide_bar";
    public static final String MSG_TYPE_SHOWFRAM = "type_type_showfram";
    /**
     * Some constants have values unlike their names, such as "type_1" for a login success, so
     * matching must use these constants rather than text guessed from the name.
     */
    public static final String MSG_TYPE_LOGINSUC = "type_1";
    public static final String MSG_TYPE_LOGOUTSUC = "type_2";
    public static final String MSG_TYPE_FINISH = "type_3";
    public static final String MSG_TYPE4 = "type_4";
    public static final String MSG_TYPE5 = "type_5";
    public static final String MSG_TYPE6 = "type_6";
    public static final String MSG_TYPE7 = "type_7";
    public static final String MSG_TYPE8 = "type_8";
    public static final String MSG_TYPE9 = "type_9";
    public static final String MSG_TYPE_VERSION = "type_version";

    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
