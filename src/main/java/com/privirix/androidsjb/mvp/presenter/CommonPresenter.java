/*
 * Runs one POST for a view: it calls requestStart with the request's tag, then passes the model a
 * TagCallBack that holds that same tag. A transport failure reaches the view as requestFail, and a
 * reply body is parsed as JSON and passed to requestSuc.
 */
package com.privirix.androidsjb.mvp.presenter;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.mvp.base.BasePresenter;
import com.privirix.androidsjb.mvp.base.TagCallBack;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.model.CommonModel;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;

public class CommonPresenter extends BasePresenter<CommonContract.ICommonView,CommonModel> implements CommonContract.ICommonPresenter {
    @Override
    public void sendPostInfo( final PostData postData) {
        getView().requestStart(postData.getTag());

        TagCallBack tagCallBack = new TagCallBack(postData.getTag()) {
            @Override
            public void onTagFailue(Call call, IOException e,int tag) {
                CommonPresenter.this.getView().requestFail(tag);
            }

            @Override
            public void onTagResponse(Call call, String response,int tag) throws IOException {
                // A body that fastjson cannot parse is logged along with the URL and replaced by a
                // fixed JSON object with status "400" and msg "error", so the view still receives
                // requestSuc rather than requestFail.
                try {
                    CommonPresenter.this.getView().requestSuc(JSONObject.parseObject(response),tag);
                }catch (Exception e){
                    LogUtils.e("#######00000000#######");
                    LogUtils.e("UKLLLLL"+postData.getPostUrl());
                    LogUtils.e("#######00000000#######");
                    CommonPresenter.this.getView().requestSuc(JSONObject.parseObject("{\"status\":\"400\",\"msg\":\"error\"}"),tag);
                }

            }
        };
        getModel().requestPostInfo(tagCallBack,postData);
    }

}
