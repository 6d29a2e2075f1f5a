/*
 * Fetches one object from the server and shows it through WodeAdapter, which reads from the same
 * hashMap this fragment fills. The first load comes from initData, and pull-to-refresh sends the
 * same request again; load-more is turned off. Each success clears the map and copies in the
 * reply's "obj" fields, and the adapter is then redrawn. The request carries only the base
 * parameters and tag 1.
 */
package com.privirix.androidsjb.fragment;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.adpter.WodeAdapter;
import com.privirix.androidsjb.mvp.base.BaseFragment;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.utils.LogUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.Map;

public class WodeFragment extends BaseFragment implements CommonContract.ICommonView, CustomRefreshView.OnLoadListener {


    @InjectPresenter
    CommonPresenter commonPresenter;

    CustomRefreshView recyclerView;
    /**
     * Shared with the adapter, so its contents are changed in place rather than the field being
     * replaced.
     */
    HashMap hashMap = new HashMap();
    WodeAdapter wodeAdapter;
    KProgressHUD hud;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        hud = getHUD();
        wodeAdapter = new WodeAdapter(getContext(), hashMap);
        recyclerView = (CustomRefreshView) getView().findViewById(R.id.wode_recyview);
        recyclerView.setOnLoadListener(this);
        recyclerView.setAdapter(wodeAdapter);
        // Off because the reply is a single object with no further pages, which is also why
        // onLoadMore does nothing.
        recyclerView.setLoadMoreEnable(false);
    }

    @Override
    public void onRefresh() {
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void initData() {
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    public void requestSuc(final JSONObject jsonObject, int tag) {
        hud.dismiss();
        if (getActivity() == null) {
            return;
        }
        // Cleared before checkHttp is checked, so a rejected reply leaves the adapter with an
        // empty map.
        hashMap.clear();
        hideHUD();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.complete();
                if (checkHttp(jsonObject)) {
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    // parseToHashMap turns the "obj" object into a map, and its entries are then
                    // copied into the shared map.
                    Map map1 = parseToHashMap(obj);
                    hashMap.putAll(map1);
                }
                LogUtils.e(hashMap);
                wodeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
        // Shown on every failure, whether or not the map already holds data from an earlier load.
        recyclerView.setErrorView();
    }

    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    private PostData getPostDatas() {
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.api.example/xbsjb/wdxxxx");

        HashMap<String, Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paras);
        LogUtils.e(postData.toString());
        return postData;
    }

    @Override
    protected int setLayout() {
        return R.layout.wode_fragment;
    }
}
