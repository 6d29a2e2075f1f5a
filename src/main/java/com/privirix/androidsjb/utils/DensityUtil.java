/*
 * Converts between dp, sp and px using the display's scaledDensity after rounding it up to the
 * nearest of 1, 1.5, 2 or 3, and rounds each result to the nearest int.
 */
package com.privirix.androidsjb.utils;

import android.content.Context;

public class DensityUtil {
    /**
     *
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // The dp conversions use scaledDensity, so the user's font-size setting also changes dp
        // results.
        float scale = getScale(context);
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = getScale(context);
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        float fontScale = getScale(context);
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        float fontScale = getScale(context);
        return (int) (spValue * fontScale + 0.5f);
    }

    private static float getScale(Context context) {
        float scale =  context.getResources().getDisplayMetrics().scaledDensity;
        return findScale(scale);
    }

    /**
     * Rounds a density up to a fixed step; values above 3 are returned unchanged. For example,
     * 2.75 becomes 3, so dip2px(10) gives (int)(30.5) = 30.
     */
    private static float findScale(float value) {
        float mutiple = value;
        if(value<=1) mutiple=1;
        else if(value<=1.5) mutiple=1.5f;
        else if(value<=2) mutiple=2f;
        else if(value<=3)mutiple=3f;

        return mutiple;
    }
}
