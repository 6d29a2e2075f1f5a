/*
 * OkHttp callback that carries an int tag set at construction. It reads the whole response body as
 * a string and passes it, or the failure, along with that tag to hooks that do nothing unless
 * overridden.
 */
package com.privirix.androidsjb.mvp.base;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class TagCallBack implements Callback {

    private int tag;

    public TagCallBack(int _tag){
        this.tag = _tag;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        onTagFailue(call, e, tag);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        onTagResponse(call, response.body().string(), tag);
    }
    public void onTagFailue(Call call, IOException e, int tag){}
    public void onTagResponse(Call call, String _s, int tag) throws IOException{}
}
