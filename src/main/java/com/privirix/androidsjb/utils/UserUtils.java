/*
 * Provides static get and set pairs over a private SharedPreferences file. They store the
 * agreement, login status, phone, and several image, URL and title strings. Getters return false
 * or an empty string when a key is unset. getUDID lazily creates a device identifier from the
 * IMEI, SIM serial or a generated UUID and stores it so later calls return the same value.
 */
package com.privirix.androidsjb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 基本数据存取
 *
 * Every value lives in one private preferences file. Each setter uses commit(), which writes
 * to disk synchronously and blocks the calling thread.
 */

public class UserUtils {

    //保存在手机里面的文件名
    private static final String SP_NAME = "zn_data.xml";

    /**
     * Passed on every getSharedPreferences call so the file is readable only by this app.
     */
    private static final int mode = Context.MODE_PRIVATE;

    /**
     * Preference key names; each getter and setter pair must use the same key.
     */
    private static String USER_PHONE = "user_phone";

    private static String USER_UDID = "user_udid";

    private static String USER_LONGIN_STATUS = "user_login_status";

    private static String USER_XMBARICON = "user_XmBarIcon";

    private static String USER_XMWXIMAGE = "user_XmWxImage";

    private static String USER_XMWXKEFU = "user_XmWxKefu";

    private static String USER_XIANGMUSHARE_STATUS = "user_xiangmushare_status";

    private static String USER_XIANGMUSHARE_IMG = "user_xiangmushare_IMG";

    //用户是否同意过用户协议
    public static void setUserAgreeXy(Context context, boolean isAgree) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putBoolean("user_agree_xy", isAgree).commit();
    }

    public static boolean getUserAgreeXy(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        // Defaults to false, so a fresh install counts as not having agreed.
        return sp.getBoolean("user_agree_xy", false);
    }

    //唐创 url-start
    public static String getXmTanchUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        // Returns "" when no URL has been stored.
        return sp.getString("user_tangchuang_url", "");
    }

    public static void setXmTanchUrl(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putString("user_tangchuang_url", url).commit();
    }

    //唐创 url-end
    //唐创 title-start
    public static String getXmTanchTitle(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        return sp.getString("user_tangchuang_title", "");
    }

    public static void setXmTanchTitle(Context context, String title) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putString("user_tangchuang_title", title).commit();
    }

    //唐创 title-end
//首页项目分享 flag
    public static boolean getXmShareFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        return sp.getBoolean(USER_XIANGMUSHARE_STATUS, false);
    }

    public static void setXmShareFlag(Context context, boolean shareFlag) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putBoolean(USER_XIANGMUSHARE_STATUS, shareFlag).commit();
    }

    public static boolean getLoginStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        return sp.getBoolean(USER_LONGIN_STATUS, false);
    }

    public static String getPhone(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        return sp.getString(USER_PHONE, "");
    }

    //首页项目分享图片
    public static String getXmShareImg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        return sp.getString(USER_XIANGMUSHARE_IMG, "");
    }

    public static void setXmShareImg(Context context, String img) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putString(USER_XIANGMUSHARE_IMG, img).commit();
    }

    /**
     * Only the first call, or a call after the stored value is cleared, computes an ID; the
     * computed value is saved so later calls return it unchanged.
     */
    public static String getUDID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        String udid = sp.getString(USER_UDID, "");
        if (udid.length() == 0) {
            udid = getPhoneSign(context);
            setUDID(context, udid);
        }
        return udid;
    }


    public static void setLoginStatus(Context context, boolean status) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putBoolean(USER_LONGIN_STATUS, status).commit();
    }

    public static void setPhone(Context context, String phone) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putString(USER_PHONE, phone).commit();
    }

    public static void setUDID(Context context, String udid) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putString(USER_UDID, udid).commit();
    }

    public static void setXmBarImage(Context context, String image) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putString(USER_XMBARICON, image).commit();
    }

    public static String getXmBarImage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        return sp.getString(USER_XMBARICON, "");
    }

    //recommentXm 微信-分享开始
    public static void setXmWXImage(Context context, String image) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putString(USER_XMWXIMAGE, image).commit();
    }

    public static String getXmWXImage(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        return sp.getString(USER_XMWXIMAGE, "");
    }

    public static void setXmWxKefu(Context context, String kefu) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        sp.edit().putString(USER_XMWXKEFU, kefu).commit();
    }

    public static String getXmWxKefu(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, mode);
        return sp.getString(USER_XMWXKEFU, "");
    }

    //recommentXm 微信-分享结束

    /**
     * 手机唯一标识：依次尝试 IMEI、SIM 序列号、本地生成的 UUID
     */

    private static String getPhoneSign(Context context) {
        StringBuilder idBuilder = new StringBuilder();
        idBuilder.append("a");
        try {
            // android.permission.READ_PHONE_STATE
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Without the phone-state permission this call can throw a SecurityException, and the
            // catch below then falls back to the UUID.
            String szImei = tm.getDeviceId();
            if (!TextUtils.isEmpty(szImei)) {
                idBuilder.append("imei").append(szImei);
                return idBuilder.toString();
            }

            String simSerial = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(simSerial)) {
                idBuilder.append("sn").append(simSerial);
                return idBuilder.toString();
            }

            String uuid = getSelfUUID(context);
            if (!TextUtils.isEmpty(uuid)) {
                idBuilder.append("id").append(uuid);
                return idBuilder.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            // Each append above is followed directly by a return, so on an exception the builder
            // still holds only "a", and the ID becomes "aid" plus the UUID.
            idBuilder.append("id").append(getSelfUUID(context));
        }
        return idBuilder.toString();
    }

    /**
     * Keeps the UUID in a separate "uuid" preferences file, so once generated it stays the same
     * even if the main file's UDID is cleared.
     */
    private static String getSelfUUID(Context context) {
        String sysUUID = "";
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "uuid", Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            sysUUID = mSharedPreferences.getString("uuid", "");
        }
        if (TextUtils.isEmpty(sysUUID)) {
            // A random UUID is made only when none is stored, and it is saved at once so it is not
            // regenerated.
            sysUUID = UUID.randomUUID().toString();
            mSharedPreferences.edit().putString("uuid", sysUUID).commit();
        }
        return sysUUID;
    }

}
