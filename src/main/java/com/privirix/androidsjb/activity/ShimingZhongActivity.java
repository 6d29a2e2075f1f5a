/*
 * Fetches a status record from the server, shows one of two buttons based on its "sm_zhuangtai"
 * value, and routes a tap on the clickable button to a follow-up screen. The request is sent in
 * initData and again in every onRestart, so coming back from a pushed screen refreshes the state.
 * requestSuc switches to the UI thread, copies the response "obj" into dataMap and sm_zhuangtai,
 * and keyiDianjiClick later reads both. Before the first successful response they hold an empty
 * map and an empty string.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

public class ShimingZhongActivity extends BaseActivity implements CommonContract.ICommonView {
    @InjectPresenter
    CommonPresenter commonPresenter;
    /**
     * Stays empty until the first successful response, so a click before then takes the else
     * branch in keyiDianjiClick.
     */
    String sm_zhuangtai = "";
    FancyButton bukeButton;
    FancyButton keButton;

    /**
     * Raw map shared by requestSuc, which replaces its contents, and keyiDianjiClick, which passes
     * it as an extra; the HashMap cast there relies on it staying a HashMap.
     */
    Map  dataMap = new HashMap();
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.shimingzhong_activity);
    }

    @Override
    protected void initViews() {
        setRightImg(R.mipmap.guanbi);
        bukeButton = (FancyButton)$(R.id.smz_but_buke);
        keButton = (FancyButton)$(R.id.smz_but_ke);
    }

    @Override
    protected void rightClickAction() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    public void keyiDianjiClick(View view) {
        // Status "100" opens RenzhengXuanzeActivity. Any other status dispatches on sm_type: "1"
        // opens RenzhengGerenActivity and "2" opens RenzhengGongsiActivity, each with the whole
        // dataMap as the "map" extra; other values do nothing.
        if("100".equals(sm_zhuangtai)){
            pushActivity(RenzhengXuanzeActivity.class);
        }else{
            // Concatenating with "" turns a missing key into the string "null", which matches
            // neither branch, so a tap before any data arrives has no effect.
            String sm_type = dataMap.get("sm_type")+"";
            if("1".equals(sm_type)){
                Intent intent = new Intent(this, RenzhengGerenActivity.class);
                intent.putExtra("map",(HashMap)dataMap);
                startActivity(intent);
            }else if("2".equals(sm_type)){
                Intent intent = new Intent(this, RenzhengGongsiActivity.class);
                intent.putExtra("map",(HashMap)dataMap);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void initData() {
        commonPresenter.sendPostInfo(getPostDatas());

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart does not run on first creation, so together with initData this gives one
        // request at start and one each time the screen is returned to.
        commonPresenter.sendPostInfo(getPostDatas());
    }

    private PostData getPostDatas(){
        PostData postData = new PostData();
        postData.setTag(2);
        // Tag 2 labels this request; requestSuc does not branch on requestCode.
        postData.setPostUrl("https://www.shopapp.example/sjb3fb/getshi2mingstatus");
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(PostData.basePara(getContext()));
        postData.setPostParas(map);

        return postData;
    }

    @Override
    public void requestSuc(final JSONObject response,int requestCode) {

        LogUtils.e(response);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // checkHttp from the base class gates the parsing; a failed check leaves the
                // buttons and dataMap as they were.
                if (checkHttp(response)){
                    Map map = parseToHashMap(response.getJSONObject("obj"));
                    // Clearing before putAll makes dataMap reflect only the latest response, so
                    // keys from an earlier status do not linger.
                    dataMap.clear();
                    dataMap.putAll(map);
                    sm_zhuangtai = map.get("sm_zhuangtai")+"";
                    // "100" and "4" show the clickable button, while "1" and "2" show the other
                    // one. Any other value leaves both visibilities as the layout or the previous
                    // response set them.
                    if("100".equals(sm_zhuangtai)){
                        keButton.setVisibility(View.VISIBLE);
                        bukeButton.setVisibility(View.GONE);
                    }else if("1".equals(sm_zhuangtai)){
                        keButton.setVisibility(View.GONE);
                        bukeButton.setVisibility(View.VISIBLE);
                    }else if("2".equals(sm_zhuangtai)){
                        keButton.setVisibility(View.GONE);
                        bukeButton.setVisibility(View.VISIBLE);
                    }else if("4".equals(sm_zhuangtai)){
                        keButton.setVisibility(View.VISIBLE);
                        bukeButton.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void requestFail(int requestCode) {
    }

    @Override
    public void requestStart(int requestCode) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getNaviTitle() {
        return "实名认证";
    }


    @Override
    protected boolean leftBarHidde() {
        return true;
    }

    @Override
    protected boolean rightBarHidde() {
        return false;
    }


}
