/*
 * Shows the same ten-row detail screen and request flow as Dingdan1Activity, but on the
 * dingdan2_activity layout with dd2 view ids, and it logs each raw response. initViews binds the
 * label and value TextViews into kvList with the JSON field names for each row. initData sends the
 * POST built by getPostDatas from the starting Intent's "map" extra through the injected
 * CommonPresenter. The HUD is shown on requestStart and dismissed on either outcome; a response
 * that passes checkHttp fills the rows from its "obj" object.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.obean.KvCellBean;
import com.privirix.androidsjb.utils.HbUtils;
import com.privirix.androidsjb.utils.LogUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dingdan2Activity extends BaseActivity implements CommonContract.ICommonView{

    @Override
    protected boolean leftBarHidde() {
        return false;
    }

    //需要绑定的属性
    TextView key1,key2,key3,key4,key5,key6,key7,key8,key9,key10;
    TextView value1,value2,value3,value4,value5,value6,value7,value8,value9,value10;
    @InjectPresenter
    CommonPresenter commonPresenter;

    /**
     * Each KvCellBean links a label view and a value view to two field names of the response, and
     * requestSuc walks this list in order to fill the screen.
     */
    List<KvCellBean> kvList;

    KProgressHUD hud;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.dingdan2_activity);
    }

    @Override
    protected void initViews() {
        // hud must be assigned before initData runs, because requestStart shows it as soon as the
        // request begins.
        hud = getHUD();

        kvList = new ArrayList<>();
        key1 = (TextView)$(R.id.dd2_key1);
        key2 = (TextView)$(R.id.dd2_key2);
        key3 = (TextView)$(R.id.dd2_key3);
        key4 = (TextView)$(R.id.dd2_key4);
        key5 = (TextView)$(R.id.dd2_key5);
        key6 = (TextView)$(R.id.dd2_key6);
        key7 = (TextView)$(R.id.dd2_key7);
        key8 = (TextView)$(R.id.dd2_key8);
        key9 = (TextView)$(R.id.dd2_key9);
        key10 = (TextView)$(R.id.dd2_key10);

        value1 = (TextView)$(R.id.dd2_value1);
        value2 = (TextView)$(R.id.dd2_value2);
        value3 = (TextView)$(R.id.dd2_value3);
        value4 = (TextView)$(R.id.dd2_value4);
        value5 = (TextView)$(R.id.dd2_value5);
        value6 = (TextView)$(R.id.dd2_value6);
        value7 = (TextView)$(R.id.dd2_value7);
        value8 = (TextView)$(R.id.dd2_value8);
        value9 = (TextView)$(R.id.dd2_value9);
        value10 = (TextView)$(R.id.dd2_value10);

        // Row one, for example, takes its label from obj["xuqiu_text"] and its value from
        // obj["xuqiu"].
        kvList.add(new KvCellBean(key1,"xuqiu_text",value1,"xuqiu"));
        kvList.add(new KvCellBean(key2,"kongjian_text",value2,"kongjian"));
        kvList.add(new KvCellBean(key3,"mianji_text",value3,"mianji"));
        kvList.add(new KvCellBean(key4,"chengshi_text",value4,"chengshi"));
        kvList.add(new KvCellBean(key5,"diduan_text",value5,"diduan"));
        kvList.add(new KvCellBean(key6,"shijian_text",value6,"shijian"));
        kvList.add(new KvCellBean(key7,"dianhua_text",value7,"dianhua"));
        kvList.add(new KvCellBean(key8,"dingdan_text",value8,"dingdan"));
        kvList.add(new KvCellBean(key9,"pjine_text",value9,"pjine"));
        kvList.add(new KvCellBean(key10,"priqi_text",value10,"priqi"));

    }

    @Override
    protected void initData() {
        // The request carries tag 1 from getPostDatas; the result comes back in requestSuc or
        // requestFail.
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    /**
     * Accumulates all fields of each accepted response object via parseToHashMap; since putAll
     * never removes entries, keys from earlier responses survive.
     */
    HashMap dataMap = new HashMap();
    @Override
    public void requestSuc(final JSONObject respondObj, int tag) {
        hud.dismiss();
        // Logs the whole response before it is checked, so rejected responses are logged too.
        LogUtils.e(respondObj);
        // The cells are updated only through runOnUiThread, so this callback does not need to
        // arrive on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(checkHttp(respondObj)){
                    JSONObject obj = respondObj.getJSONObject("obj");
                    dataMap.putAll(parseToHashMap(obj));
                    // A field missing from obj gives null from getString, which leaves that
                    // TextView empty.
                    for(KvCellBean cellBean:kvList){
                        cellBean.key.setText(obj.getString(cellBean.keyStr));
                        cellBean.value.setText(obj.getString(cellBean.valueStr));
                    }
                }
            }
        });
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
    }

    /**
     * Builds the request from base parameters, then all start-map entries, then "key"; same-named
     * entries put later win, so the start map can override a base parameter.
     */
    private PostData getPostDatas(){
        Intent startIntent = getIntent();
        HashMap startMap = (HashMap)startIntent.getSerializableExtra("map");
        // Joins ms_phone, ms_icon and ms_subid with a fixed string between them, writing "null"
        // for any absent entry; the HbUtils.md5 result of this string is sent as "key".
        String key = startMap.get("ms_phone")+"salt_placeholder"+startMap.get("ms_icon")+"salt_placeholder"+startMap.get("ms_subid");

        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://api.example/xbsjb/xiaoxicellddxq");

        HashMap map = new HashMap<>();
        map.putAll(PostData.basePara(getContext()));
        map.putAll(startMap);
        map.put("key", HbUtils.md5(key));
        postData.setPostParas(map);

        return postData;
    }

    //电话单元格点击，拨打手机号
    public void key7CellClick(View view){
        // Accepts a View so it can act as a click handler; it rereads ms_phone from the start map
        // and places the call only for a non-empty number.
        Intent startIntent = getIntent();
        HashMap startMap = (HashMap)startIntent.getSerializableExtra("map");
        String phone = (String) startMap.get("ms_phone");
        if(phone.length()>0){
            HbUtils.phoneCall(getContext(),phone);
        }
    }

}
