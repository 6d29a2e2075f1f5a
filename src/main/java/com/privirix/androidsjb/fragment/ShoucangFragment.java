/*
 * Shows a paged list in a CustomRefreshView through XiangmuAdapter, which is built on the same
 * list instance this fragment fills. pageNow is the page the next request asks for.
 * Pull-to-refresh resets it to 1, and load-more sends it unchanged. Each reply is appended to
 * list, which is cleared first when the reply is for page 1. A full page of ZnUrl.PAGECOUNT items
 * advances pageNow and keeps load-more on; a shorter page turns load-more off.
 */
package com.privirix.androidsjb.fragment;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.adpter.XiangmuAdapter;
import com.privirix.androidsjb.mvp.base.BaseFragment;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.utils.LogUtils;
import com.privirix.androidsjb.utils.ZnUrl;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoucangFragment extends BaseFragment implements CommonContract.ICommonView, CustomRefreshView.OnLoadListener {

    CustomRefreshView recyclerView;
    KProgressHUD hud;
    /**
     * The same instance is handed to the adapter, so it is only cleared and added to, never
     * replaced.
     */
    List<Map> list = new ArrayList<>();
    /**
     * Advances only after a full page, so a short page makes the next load-more ask for the same
     * page again.
     */
    int pageNow = 1;
    XiangmuAdapter xiangmuAdapter;

    @InjectPresenter
    CommonPresenter commonPresenter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        hud = getHUD();
        xiangmuAdapter = new XiangmuAdapter(getActivity(), list);
        recyclerView = (CustomRefreshView) getView().findViewById(R.id.shoucang_recyview);
        recyclerView.setOnLoadListener(this);
        recyclerView.setAdapter(xiangmuAdapter);
    }

    @Override
    protected void initData() {
        commonPresenter.sendPostInfo(getPostDatas());
    }


    @Override
    public void onRefresh() {
        // Reset before getPostDatas runs because that method reads pageNow into the request.
        pageNow = 1;
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    public void onLoadMore() {
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    @Override
    public void requestSuc(final JSONObject jsonObject, int tag) {
        if (getActivity() == null) {
            return;
        }
        hud.dismiss();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.complete();
                // Clearing happens before checkHttp, so a rejected refresh leaves the list empty
                // while a load-more reply only appends.
                if (pageNow == 1) {
                    list.clear();
                }
                if (checkHttp(jsonObject)) {
                    JSONArray arry = jsonObject.getJSONArray("obj");
                    List<Map> list1 = parseToList(arry);
                    // A full page of 10 means there may be more to load
                    recyclerView.setLoadMoreEnable(list1.size() == ZnUrl.PAGECOUNT);
                    // E.g. pageNow 1 with 10 items gives pageNow 2 and load-more on; 7 items keep
                    // pageNow at 1 with load-more off.
                    pageNow = (list1.size() == ZnUrl.PAGECOUNT) ? pageNow + 1 : pageNow;
                    list.addAll(list1);
                    if (list.size() == 0) {
                        recyclerView.setEmptyView("暂无数据");
                    }
                }
                xiangmuAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
        recyclerView.complete();
        // The error view replaces the list only when nothing is shown, so a failed load-more keeps
        // the items already loaded.
        if (list.size() == 0) {
            recyclerView.setErrorView();
        }
    }

    private PostData getPostDatas() {
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.api.example/xbsjb2/sclist2");

        HashMap<String, Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        paras.put("pageNow", "" + pageNow);
        // Sent as the fixed text "10", while requestSuc compares the reply size with
        // ZnUrl.PAGECOUNT; the two must match for paging to advance.
        paras.put("pageCount", "10");
        postData.setPostParas(paras);
        LogUtils.e(postData.toString());
        return postData;
    }

    @Override
    protected String getNaviTitle() {
        return "收藏";
    }

    @Override
    protected int setLayout() {
        return R.layout.shoucang_fragment;
    }
}
