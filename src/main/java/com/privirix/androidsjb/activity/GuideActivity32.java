/*
 * Shows the cities of a single province, passed in through the "cs_sheng" extra, drawn from the
 * chengshi.json asset, and lets the user pick one of them. Rows are string maps in list, the
 * object shared with GuideCellAdapter. Tapping a row records the city in shi_str, marks that row
 * and enables the button. canNextAction then sends the chosen city to MainActivity.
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
public class GuideActivity32 extends BaseActivity implements CallBack, AdapterView.OnItemClickListener {

    ListView listView;
    List<Map<String,String>> list = new ArrayList<>();
    GuideCellAdapter cellAdapter;
    FancyButton fancyButton;

    @Override
    protected String getNaviTitle() {
        return "接单城市";
    }

    @Override
    protected boolean leftBarHidde() {
        return false;
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.guide_activity32);
    }

    /**
     * Stays false until a city row is tapped; canNextAction checks it before leaving the screen.
     */
    boolean canNext = false;
    @Override
    protected void initViews() {
        listView = (ListView)$(R.id.guide_activity32_list);
        fancyButton = (FancyButton)$(R.id.guide_activity32_button);
        setButtonStyle(false);
        cellAdapter = new GuideCellAdapter(GuideActivity32.this,list);
        listView.setAdapter(cellAdapter);
        listView.setOnItemClickListener(this);
    }


    /**
     * Returns early until a city has been chosen, and then opens MainActivity with the same extras
     * as the province-level screen.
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
     * Updates the flag and the button colour together, so the button looks enabled exactly when
     * canNextAction will act.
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
     * Requires the "cs_sheng" extra, because sheng.equals is called on it for every JSON entry.
     */
    private void allocData(){
        JSONObject jsonObject = ReadAssetsUtil.getJSONObject("chengshi.json",this);
        JSONArray jsonArray = jsonObject.getJSONArray("obj");
        String sheng = getIntent().getStringExtra("cs_sheng");
        for (int i=0;i<jsonArray.size();i++){
            JSONObject item = jsonArray.getJSONObject(i);
            // Keeps only non-province entries whose cs_sheng matches the chosen province, and uses
            // their cs_shi name as the row text.
            if(!item.getString("cs_shangji_id").equals("0")
                    && sheng.equals(item.getString("cs_sheng"))){
                // The tag is "j" plus the index in the JSON array, not in the list, so tags are
                // unique but can skip numbers; for example, matches at JSON indices 40 and 41 give
                // tags "j40" and "j41".
                list.add(getCellMap(item.getString("cs_shi"),"0",
                        "0","j"+i));
            }
        }
        cellAdapter.notifyDataSetChanged();

    }

    /**
     * Always sets cp_tag to "0", so rows rebuilt through this method lose any earlier mark.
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
     * Empty until a row is tapped, and then holds the name of the most recently tapped city.
     */
    String shi_str = "";
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String,String> map = list.get(position);
        // Every row here has a tag starting with "j", so every tap takes this branch.
        if(!map.get("tag").equals("999")){//二级菜单
            shi_str = map.get("text");
            // Copies each row through getCellMap to reset all marks, then gives only the tapped
            // row a cp_tag equal to its own tag.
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
            // Refills the existing list object in place so that the adapter's reference stays
            // valid before the refresh.
            list.clear();
            list.addAll(_list);
            setButtonStyle(true);
            cellAdapter.notifyDataSetChanged();
        }
    }
}
