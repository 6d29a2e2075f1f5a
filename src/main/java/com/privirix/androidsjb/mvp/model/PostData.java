/*
 * Holds one POST request: its URL, its parameter map and an integer tag that travels with the
 * callback so a view can tell replies apart. Static helpers build the common parameter maps,
 * filling in user and device fields from UserUtils, the installed version name and the screen
 * size.
 */
package com.privirix.androidsjb.mvp.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.privirix.androidsjb.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class PostData {


    /**
     * Tag values 1 to 15 that callers may set on a request; the default of the tag field equals
     * PDTAG_1.
     */
    public static  final  int  PDTAG_1 = 1;
    public static  final  int  PDTAG_2 = 2;
    public static  final  int  PDTAG_3 = 3;
    public static  final  int  PDTAG_4 = 4;
    public static  final  int  PDTAG_5 = 5;

    public static  final  int  PDTAG_6 = 6;
    public static  final  int  PDTAG_7 = 7;
    public static  final  int  PDTAG_8 = 8;
    public static  final  int  PDTAG_9 = 9;
    public static  final  int  PDTAG_a = 10;

    public static  final  int  PDTAG_b = 11;
    public static  final  int  PDTAG_c = 12;
    public static  final  int  PDTAG_d = 13;
    public static  final  int  PDTAG_e = 14;
    public static  final  int  PDTAG_f = 15;


    private String postUrl;
    private Map<String,Object> postParas;
    /**
     * Defaults to 1, so both the no-argument and the two-argument constructors yield tag 1.
     */
    private int tag =1;

    public PostData() {
    }

    public PostData(String postUrl, Map<String, Object> postParas) {
        this.postUrl = postUrl;
        this.postParas = postParas;
    }

    public PostData(String postUrl, Map<String, Object> postParas,int tag) {
        this.postUrl = postUrl;
        this.postParas = postParas;
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public Map<String, Object> getPostParas() {
        return postParas;
    }

    public void setPostParas(Map<String, Object> postParas) {
        this.postParas = postParas;
    }

    @Override
    public String toString() {
        return "PostData{" +
                "postUrl='" + postUrl + '\'' +
                ", postParas=" + postParas +
                ", tag=" + tag +
                '}';
    }

    /**
     * Builds a fresh map on each call; lgstatus is "1" when logged in and "0" otherwise, and
     * os_type is always the string "2".
     */
    public static HashMap<String,Object> basePara(Context c){
        HashMap<String,Object> mutMap = new HashMap<>();
        mutMap.put("lgstatus",UserUtils.getLoginStatus(c)?"1":"0");
        mutMap.put("phone", UserUtils.getPhone(c));
        mutMap.put("udid", UserUtils.getUDID(c));
        mutMap.put("os_type","2");
        mutMap.put("os_osversion",getVerName(c));

        return  mutMap;
    }



    /**
     * Same pattern as basePara but with lg_-prefixed keys plus the given action; lg_osname is the
     * device model, then " & ", then the OS release string.
     */
    public static HashMap<String,Object> baseUpinfo(Context c, String lg_action){
        HashMap<String,Object> mutMap = new HashMap<>();
        mutMap.put("lg_osname",Build.MODEL+" & "+Build.VERSION.RELEASE);
        mutMap.put("lg_osversion",getVerName(c));
        mutMap.put("lg_osframe",getPingMuSize(c));
        mutMap.put("lg_udid",UserUtils.getUDID(c));
        mutMap.put("lg_phone",UserUtils.getPhone(c));
        mutMap.put("lg_ostype","2");
        mutMap.put("lg_action",lg_action);

        return  mutMap;
    }



    /**
     * Reads the versionName of this app's own package; if the lookup fails, the stack trace is
     * printed and the empty string is returned.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static String getPingMuSize(Context c){
        // Width then height in pixels, joined by "X"; for example, 1080 by 1920 gives "1080X1920".
        String s = c.getResources().getDisplayMetrics().widthPixels+"X"+c.getResources().getDisplayMetrics().heightPixels;
        return s;
    }
}
