/*
 * Stores advertisement settings and a first-launch flag in the private "ADBean" SharedPreferences
 * file, through one shared instance. getInstance must be called before any other method, because
 * it sets the static context that every read and write uses, and each call replaces that context.
 * Every setter writes synchronously with commit.
 */
package com.privirix.androidsjb.obean;

import android.content.Context;
import android.content.SharedPreferences;

public class ADBean {

    private static ADBean instance = new ADBean();
    private static Context context;

    private ADBean() {
    }

    public static ADBean getInstance(Context c) {
        context = c;
        return instance;
    }


    public  void   setHaveAd(boolean  haveAd){
        SharedPreferences sp = context.getSharedPreferences("ADBean", Context.MODE_PRIVATE);
        sp.edit().putBoolean("ab_have",haveAd).commit();
    }

    public boolean  getHaveAD(){
        boolean had = context.getSharedPreferences("ADBean", Context.MODE_PRIVATE).getBoolean("ab_have",false);
        // An ad counts as present only if the flag is set, the duration is not "0", and the image
        // and URL are both non-empty. The duration defaults to "5", so an unset duration passes.
        boolean  adComplete = !getADDuring().equals("0")&&getADImage().length()>0&&getADUrl().length()>0;
        return  had&&adComplete;
    }

    public  void   setADTitle(String t){
        SharedPreferences sp = context.getSharedPreferences("ADBean", Context.MODE_PRIVATE);
        sp.edit().putString("ab_title",t).commit();
    }

    public String  getADTitle(){
        return context.getSharedPreferences("ADBean", Context.MODE_PRIVATE).getString("ab_title", "");
    }


    public  void   setADImage(String t){
        SharedPreferences sp = context.getSharedPreferences("ADBean", Context.MODE_PRIVATE);
        sp.edit().putString("ab_image",t).commit();
    }

    public String  getADImage(){
        return context.getSharedPreferences("ADBean", Context.MODE_PRIVATE).getString("ab_image", "");
    }


    public  void   setADUrl(String u){
        SharedPreferences sp = context.getSharedPreferences("ADBean", Context.MODE_PRIVATE);
        sp.edit().putString("ab_url",u).commit();
    }

    public String  getADUrl(){
        return context.getSharedPreferences("ADBean", Context.MODE_PRIVATE).getString("ab_url", "");
    }



    public  void   setADDuring(String d){
        SharedPreferences sp = context.getSharedPreferences("ADBean", Context.MODE_PRIVATE);
        sp.edit().putString("ab_during",d).commit();
    }

    public String  getADDuring(){
        return context.getSharedPreferences("ADBean", Context.MODE_PRIVATE).getString("ab_during", "5");
    }





    /**
     * Returns true only on the very first call, then stores false so that every later call, even
     * after a restart, returns false.
     */
    public boolean isAppFirstLoad() {
        SharedPreferences sp = context.getSharedPreferences("ADBean", Context.MODE_PRIVATE);
        boolean isf = sp.getBoolean("ab_is_first_load", true);
        if (isf) {
            sp.edit().putBoolean("ab_is_first_load", false).commit();
        }
        return isf;
    }

}
