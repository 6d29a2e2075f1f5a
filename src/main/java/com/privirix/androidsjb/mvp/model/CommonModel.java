/*
 * Sends a PostData request through HttpUtils, handing it the caller's tagged callback.
 */
package com.privirix.androidsjb.mvp.model;

import com.privirix.androidsjb.mvp.base.BaseModel;
import com.privirix.androidsjb.mvp.base.TagCallBack;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.utils.HttpUtils;

public class CommonModel extends BaseModel implements CommonContract.ICommonModel {

    @Override
    public void requestPostInfo(TagCallBack tagCallBack, PostData postData) {
        // An empty URL returns silently, so the callback never fires and the view gets neither
        // success nor failure; a null URL would throw here.
        if(postData.getPostUrl().length()==0)return;
        HttpUtils.doHttpPost(tagCallBack,postData);
    }

}
