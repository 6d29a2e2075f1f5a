/*
 * Small static helpers with no shared state: an MD5 hex digest, opening the dialler, and finding
 * the Activity behind a wrapped context, which XieyiDialog uses to close its screen.
 */
package com.privirix.androidsjb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HbUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null gives the digest of "".
     */
    public static String md5(String string) {
        if (string == null) {
            string = "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0..255 before formatting, so -1
                // prints as "ff". %02x pads small values, so 10 prints as "0a", and the result is
                // always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the dialler on the number (ACTION_DIAL, nothing is called without the user).
     */
    public static void phoneCall(Context context, String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNum));
        // Without an Activity there is no task to start into, so the dialler needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The Activity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity getActivityByContext(Context context) {
        // Stops at the first context that is not a wrapper. An Application context unwraps to its
        // base, which is not a wrapper, so the result there is null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
