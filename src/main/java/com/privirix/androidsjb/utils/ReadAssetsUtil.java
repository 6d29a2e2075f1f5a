/*
 * Reads a text asset into one string and parses it as a fastjson JSONObject.
 */
package com.privirix.androidsjb.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * @DES:读取资产文件util
 */
public class ReadAssetsUtil {
    public static String getJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            // readLine drops line terminators, so the lines are joined with no separator; this
            // works for JSON but not for text where line breaks matter.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static JSONObject getJSONObject(String fileName, Context context){
        try{
            return JSONObject.parseObject(getJson(fileName, context));
        }
        catch (JSONException e){
            e.printStackTrace();
            // Malformed JSON gives null, so callers must check the result.
            return null;
        }
    }
}
