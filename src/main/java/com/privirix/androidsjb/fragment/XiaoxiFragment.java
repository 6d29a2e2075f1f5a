/*
 * Shows a paged list loaded from the server, which the user refreshes by pulling or extends by
 * scrolling. Each list request goes through commonPresenter with tag 1 and the current pageNow.
 * requestSuc adds the returned items to list, which the adapter displays, and advances pageNow
 * only when a full page came back. Tapping a cell sends a tag-2 request built from that item's
 * map, and then opens a screen chosen by ms_type and ms_subtype.
 */
package com.privirix.androidsjb.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.BanbenActivity;
import com.privirix.androidsjb.activity.Dingdan1Activity;
import com.privirix.androidsjb.activity.Dingdan2Activity;
import com.privirix.androidsjb.activity.FukuandanActivity;
import com.privirix.androidsjb.activity.RenzhengActivity;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.privirix.androidsjb.adpter.XiaoxiAdapter;
import com.privirix.androidsjb.mvp.base.BaseFragment;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.obean.MessageEvent;
import com.privirix.androidsjb.utils.ZnUrl;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class XiaoxiFragment extends BaseFragment implements XiaoxiAdapter.XiaoxiAdapterDelegate, CommonContract.ICommonView , CustomRefreshView.OnLoadListener{

    /**
     * Filled by the presenter binding that BaseFragment runs in onCreateView, which happens before
     * initData sends the first request.
     */
    @InjectPresenter
    CommonPresenter commonPresenter;

    CustomRefreshView recyclerView;
    /**
     * Handed to the adapter in initViews and afterwards only changed in place, never reassigned,
     * so notifyDataSetChanged sees every clear and append.
     */
    List<Map> list = new ArrayList<>();
    XiaoxiAdapter xiaoxiAdapter;
    KProgressHUD hud;
    /**
     * 1-based number of the page the next list request asks for; onRefresh resets it and
     * requestSuc advances it.
     */
    int pageNow = 1;

    @Override
    protected String getNaviTitle() {
        return "消息";
    }

    @Override
    protected int setLayout() {
        return R.layout.xiaoxi_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        hud = getHUD();

        xiaoxiAdapter = new XiaoxiAdapter(getActivity(), list);
        xiaoxiAdapter.setXiaoxiAdapterDelegate(this);

        recyclerView = getView().findViewById(R.id.xiaoxi_recyview);
        recyclerView.setOnLoadListener(this);
        recyclerView.setAdapter(xiaoxiAdapter);
    }

    @Override
    protected void initData() {
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    public void onRefresh() {
        pageNow = 1;
        commonPresenter.sendPostInfo(getPostDatas());
    }

    /**
     * Reuses pageNow unchanged, because requestSuc has already moved it past the last full page.
     */
    @Override
    public void onLoadMore() {
        commonPresenter.sendPostInfo(getPostDatas());
    }

    /**
     * Builds the tag-1 list request from the base parameters plus pageNow and pageCount as
     * strings; for example, pageNow 3 gives "pageNow":"3".
     */
    private PostData getPostDatas() {
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.api-server.example/xbsjb2/xiaoxilist2");
        HashMap<String,Object> map = new HashMap<>();
        map.putAll(PostData.basePara(getContext()));
        map.put("pageNow", pageNow + "");
        map.put("pageCount", "10");
        postData.setPostParas(map);
        return postData;
    }

    @Override
    public void requestStart(int tag) {
        this.hud.show();
    }

    @Override
    public void requestSuc(JSONObject jsonObject, int tag) {
        hud.dismiss();
        // With no activity attached there is nothing to post UI work to, so the reply is dropped
        // after the HUD is dismissed.
        if(this.getActivity()==null){
            return;
        }
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only list replies are handled here; tag-2 replies from cell clicks end with just
                // the HUD dismissed.
                if(tag==1) {
                    recyclerView.complete();
                    // A page-1 reply replaces the list, and the list is cleared even when the
                    // status check below fails.
                    if(pageNow==1){
                        list.clear();
                    }
                    if (checkHttp(jsonObject)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("obj");
                        List<Map> _list = parseToList(jsonArray);
                        // Worked case: if page 1 returns PAGECOUNT items, load-more stays on and
                        // pageNow becomes 2; a shorter page turns load-more off and leaves pageNow
                        // where it is.
                        recyclerView.setLoadMoreEnable(_list.size() == ZnUrl.PAGECOUNT);
                        if(_list.size()==ZnUrl.PAGECOUNT) {
                            pageNow++;
                        }
                        list.addAll(_list);
                        // The empty view appears only after a successful reply that leaves nothing
                        // to display.
                        if(list.size()==0){
                            recyclerView.setEmptyView("暂无数据");
                        }
                    }


                    xiaoxiAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
        recyclerView.complete();
        // A failed load-more keeps the items already shown; the error view appears only when the
        // list is empty.
        if(list.size()==0) {
            recyclerView.setErrorView();
        }
    }

    /**
     * Tag-2 request whose parameters are the base set overlaid by the clicked item's map, so the
     * item's keys win on any name clash.
     */
    private PostData getPostDatas2(HashMap _map) {
        PostData postData = new PostData();
        postData.setTag(2);
        postData.setPostUrl("https://www.api-server.example/xbsjb/xiaoxibjyd");

        HashMap<String,Object> map = new HashMap<>();
        map.putAll(PostData.basePara(getContext()));
        map.putAll(_map);
        postData.setPostParas(map);
        return postData;
    }

    //cell点击事件
    @Override
    public void xiaoxiCellClick(HashMap map) {
        // The tag-2 request is sent before any navigation and for every type, including types that
        // open nothing.
        commonPresenter.sendPostInfo(getPostDatas2(map));

        Object msType = map.get("ms_type");
        // ms_type may arrive as a String or an Integer; anything else leaves type at 0, which
        // matches no branch.
        int type = 0;
        if(msType instanceof String){
            type = Integer.parseInt((String)msType);
        }else if(msType instanceof Integer){
            type = (Integer)msType;
        }
        if(type==1){
            //1-用户验证
            int subType = Integer.parseInt((String) map.get("ms_subtype"));
            // Subtype 3 posts a "type_8" event on the default EventBus instead of opening a
            // screen.
            if(subType==3) {
                EventBus.getDefault().post(new MessageEvent("type_8"));
            }else{
                startActivity(new Intent(getContext(), RenzhengActivity.class));
            }
        }else if(type==2){
            //2-订单信息
            int subType = Integer.parseInt((String) map.get("ms_subtype"));
            // Subtypes 1 and 2 pass the whole item map as the "map" extra; any other subtype opens
            // nothing.
            if(subType==1) {
                Intent intent = new Intent(getContext(), Dingdan1Activity.class);
                intent.putExtra("map", map);
                startActivity(intent);
            }else if(subType==2){
                Intent intent = new Intent(getContext(), Dingdan2Activity.class);
                intent.putExtra("map", map);
                startActivity(intent);
            }
        }else if(type==3 || type==4){
            //3、4-智能助手消息，用网页打开
            HashMap znMap = new HashMap();
            znMap.put("title",map.get("ms_nxtitle"));
            znMap.put("url",map.get("ms_nxurl"));
            Intent intent = new Intent(getContext(),WebViewActivity.class);
            intent.putExtra("znMap",znMap);
            startActivity(intent);
        }else if(type==5){
            //5-付款单提醒
            Intent intent = new Intent(getContext(), FukuandanActivity.class);
            intent.putExtra("map", map);
            startActivity(intent);
        }else if(type==6){
            //6-版本信息
            Intent intent = new Intent(getContext(), BanbenActivity.class);
            intent.putExtra("map", map);
            startActivity(intent);
        }

    }
}
