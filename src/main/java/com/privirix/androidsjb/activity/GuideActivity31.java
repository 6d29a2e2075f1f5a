/*
 * Lets the user pick a city for taking orders from a flat list: a fixed set of thirteen cities
 * comes first, followed by every top-level province found in the chengshi.json asset. Each row is
 * a string map held in list, which is the same List object handed to GuideCellAdapter. Tapping a
 * province opens GuideActivity32 for that province. Tapping a city records its name in shi_str,
 * marks that row and enables the button. canNextAction then forwards the name to MainActivity.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.click.guide.guide_lib.interfaces.CallBack;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.adpter.GuideCellAdapter;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.utils.ReadAssetsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 接单城市选择
 */
public class GuideActivity31 extends BaseActivity implements CallBack, AdapterView.OnItemClickListener {

    ListView listView;
    List<Map<String,String>> list = new ArrayList<>();
    GuideCellAdapter cellAdapter;
    FancyButton fancyButton;
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.guide_activity31);
    }

    /**
     * Gate for canNextAction; it becomes true only after a city row is tapped, through
     * setButtonStyle(true).
     */
    boolean canNext = false;
    @Override
    protected void initViews() {
        listView = (ListView)$(R.id.guide_activity31_list);
        fancyButton = (FancyButton)$(R.id.guide_activity31_button);
        // The button starts greyed out, and canNext stays false until a city is chosen.
        setButtonStyle(false);
        cellAdapter = new GuideCellAdapter(GuideActivity31.this,list);
        listView.setAdapter(cellAdapter);
        listView.setOnItemClickListener(this);
    }


    /**
     * Does nothing until a city has been picked, so shi_str is never sent while still empty.
     */
    public void canNextAction(View view){
        if(!canNext){
            return;
        }
        Intent intent = new Intent(this , MainActivity.class);
        intent.putExtra("ad_flag_ssss",1089);
        intent.putExtra("shi_ssss",shi_str);
        startActivity(intent);
        finish();
    }

    /**
     * Keeps the canNext flag and the button colour in step, so that the colour always reflects
     * whether a tap on the button will proceed.
     */
    private void setButtonStyle(boolean enabled){
        canNext = enabled;
        fancyButton.setBackgroundColor(enabled ?
                getResources().getColor(R.color.colord3D8BAA) :
                getResources().getColor(R.color.colorcccccc));
    }

    @Override
    protected void initData() {
        allocData();
    }

    /**
     * Calls cellAdapter.notifyDataSetChanged() at the end, so cellAdapter must already exist;
     * initViews has to run before initData.
     */
    private void allocData(){

        String[] cities = {"上海","成都","武汉","南京","杭州","北京","苏州","广州","深圳","合肥","无锡","天津","重庆"};
        int tag = 0;
        for (String city:cities){
            // Only the first fixed city gets head "1", and tags run from "i0" to "i12", which
            // keeps them distinct from the province tag "999".
            if(tag==0){
                list.add(getCellMap(city,"1","0","i"+tag));
            }else {
                list.add(getCellMap(city,"0","0","i"+tag));
            }
            tag++;
        }

        JSONObject jsonObject = ReadAssetsUtil.getJSONObject("chengshi.json",this);
        JSONArray jsonArray = jsonObject.getJSONArray("obj");
        for (int i=0;i<jsonArray.size();i++){
            JSONObject item = jsonArray.getJSONObject(i);
            // A cs_shangji_id of "0" marks a province entry; every province row gets next "1" and
            // the shared tag "999", which onItemClick uses to route the tap.
            if(item.getString("cs_shangji_id").equals("0")){
                list.add(getCellMap(item.getString("cs_sheng"),"0","1","999"));
            }
        }
        cellAdapter.notifyDataSetChanged();

    }

    /**
     * Every map is built with cp_tag "0", so copying rows through this method clears any earlier
     * selection mark.
     */
    private Map getCellMap(String text,String head,String next,String tag){
        Map map = new HashMap();
        map.put("text",text);
        map.put("head",head);
        map.put("next",next);
        map.put("tag",tag);
        map.put("cp_tag","0");
        return map;
    }

    @Override
    public void callSlidingLast() {

    }

    @Override
    public void callSlidingPosition(int position) {

    }

    @Override
    public void onClickLastListener() {
        pushActivity(MainActivity.class);
        finish();
    }

    /**
     * Holds the name of the last tapped city; tapping a province leaves it unchanged.
     */
    String shi_str = "";
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String,String> map = list.get(position);
        if(map.get("tag").equals("999")){//进入三级列表
            Intent intent = new Intent(this,GuideActivity32.class);
            intent.putExtra("cs_sheng",map.get("text"));
            startActivity(intent);
        }else {//二级菜单
            shi_str = map.get("text");
            // Rebuilds every row as a fresh map with cp_tag reset, so that only one row stays
            // marked; for example, tapping 成都 at position 1 gives that row cp_tag "i1" and all the
            // others "0".
            List<Map<String,String>> _list = new ArrayList<>();
            for (Map<String,String> map1:list){
                Map map3 = getCellMap(map1.get("text"),map1.get("head"),
                        map1.get("next"),map1.get("tag"));
                _list.add(map3);
            }
            Map map1  = list.get(position);
            Map map2 = getCellMap((String) map1.get("text"),(String) map1.get("head"),
                    (String) map1.get("next"),(String) map1.get("tag"));
            map2.put("cp_tag",map1.get("tag"));
            _list.set(position,map2);
            // Clears and refills the list in place rather than replacing it, keeping the same List
            // object that the adapter was given.
            list.clear();
            list.addAll(_list);
            setButtonStyle(true);
            cellAdapter.notifyDataSetChanged();
        }
    }
}
