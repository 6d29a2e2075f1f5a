/*
 * Declares the three roles of one generic POST request flow: a model that sends a PostData with a
 * tagged callback, a presenter that starts the send, and a view told of start, success and failure
 * by tag.
 */
package com.privirix.androidsjb.mvp.contract;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.mvp.base.IBasePresenter;
import com.privirix.androidsjb.mvp.base.IBaseView;
import com.privirix.androidsjb.mvp.base.TagCallBack;
import com.privirix.androidsjb.mvp.model.PostData;

public interface CommonContract {

    interface ICommonModel{
        void requestPostInfo(TagCallBack tagCallBack, PostData postData);
    }

    interface ICommonView extends IBaseView {
        void requestStart(int tag);
        void requestSuc(JSONObject jsonObject,int tag);
        void requestFail(int tag);
    }

    interface ICommonPresenter extends IBasePresenter {
        void sendPostInfo(PostData postData);
    }
}
