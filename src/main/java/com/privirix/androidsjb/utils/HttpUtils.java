/*
 * Sends a PostData's parameters as a JSON POST request to its URL and delivers the response
 * asynchronously to the given callback.
 */
package com.privirix.androidsjb.utils;

import com.alibaba.fastjson.JSON;
import com.privirix.androidsjb.mvp.base.TagCallBack;
import com.privirix.androidsjb.mvp.model.PostData;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {
    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.get("application/json; charset=utf-8");

    public static void doHttpPost(TagCallBack callback, PostData data){
        // A new OkHttpClient is made on every call, so no connection pool or settings are shared
        // between requests.
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON.toJSONString(data.getPostParas()), JSON_MEDIA_TYPE);
        Request request = new Request.Builder().url(data.getPostUrl()).post(body).build();
        Call call = client.newCall(request);
        // enqueue returns at once, and OkHttp calls the callback on one of its background threads,
        // not the UI thread.
        call.enqueue(callback);
    }
}
